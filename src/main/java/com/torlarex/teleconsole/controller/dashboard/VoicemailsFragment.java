/*
 * Shows the user's voicemails on the dashboard as a selectable list, fed by LiveData from
 * VoicemailListViewModel. The fragment picks a LiveData, either the full list or one narrowed to
 * chosen mailboxes, and observes it. Each emission goes to MessagesAdapter.setMessages, which
 * sorts the messages, wraps each in a view model and submits them to the ListAdapter. A long press
 * opens a contextual action mode for multi-select deletion, and a plain tap opens the matching
 * detail screen. The mailbox choice is stored in the view model, and a refresh is requested on
 * create, on resume, on swipe and after the mailbox choice changes.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.controller.ChooseMailboxesFragment;
import com.torlarex.teleconsole.controller.FaxOpenActivity;
import com.torlarex.teleconsole.controller.SmsConversationActivity;
import com.torlarex.teleconsole.controller.VoicemailOpenActivity;
import com.torlarex.teleconsole.databinding.ItemMessageBinding;
import com.torlarex.teleconsole.model.Line;
import com.torlarex.teleconsole.model.Message;
import com.torlarex.teleconsole.model.PubnubInfo;
import com.torlarex.teleconsole.model.SMS;
import com.torlarex.teleconsole.model.Voicemail;
import com.torlarex.teleconsole.model.repositories.SMSRepository;
import com.torlarex.teleconsole.viewmodels.FaxViewModel;
import com.torlarex.teleconsole.viewmodels.MessageViewModel;
import com.torlarex.teleconsole.viewmodels.SMSViewModel;
import com.torlarex.teleconsole.viewmodels.VoicemailListViewModel;
import com.torlarex.teleconsole.viewmodels.VoicemailViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class VoicemailsFragment extends Fragment implements ScrollableFragment {

    /**
     * The single shared instance handed out by getInstance; newInstance never reads or sets it.
     */
    private static VoicemailsFragment instance;

    private RecyclerView recyclerView;

    private MessagesAdapter adapter;

    private LinearLayout emptyView;
    private TextView emptyViewTitle;
    private TextView emptyViewSubtitle;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private VoicemailListViewModel voicemailListViewModel;
    /**
     * Mailbox lines read once from the view model in onCreate; the filter dialog's result is
     * checked against these names.
     */
    private List<Line> mailBoxes;
    /**
     * The LiveData currently feeding the adapter, either the full voicemail list or one narrowed
     * to chosen mailboxes; observers are removed from it before it is replaced, so the old source
     * stops pushing rows.
     */
    private LiveData<? extends List<? extends Message>> activeList;
    /**
     * Maps each mailbox name, plus the extra key "All Voicemails", to whether it is shown; after
     * onCreate it is the same map object the view model holds.
     */
    public HashMap<String, Boolean> selectedMailboxes;

    public VoicemailsFragment() {  }

    /**
     * A search counts as active only from three typed characters up; setMessages uses this to
     * choose between reapplying the search and showing the full list.
     */
    private boolean isFiltering () {
        return searchView != null && searchView.getQuery().length() > 2;
    }

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static VoicemailsFragment getInstance() {
        if (instance == null)
            instance = new VoicemailsFragment();
        return instance;
    }

    /**
     * Unlike getInstance, returns a new fragment on each call.
     */
    public static VoicemailsFragment newInstance() {
        return new VoicemailsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The view model is scoped to this fragment, so its mailbox choice and lists outlive a
        // configuration change.
        voicemailListViewModel = ViewModelProviders.of(this).get(VoicemailListViewModel.class);

        mailBoxes = voicemailListViewModel.mailboxList;
        // Refresh on a later pass of the main loop rather than directly in onCreate.
        new Handler(Looper.getMainLooper()).post(() -> voicemailListViewModel.refresh());

        // The selection is seeded only when the view model has none yet: every mailbox and "All
        // Voicemails" start as true, so the whole list shows. On recreation the stored choice is
        // reused as is.
        if (voicemailListViewModel.selectedMailboxes == null) {
            voicemailListViewModel.selectedMailboxes = new HashMap<>();
            selectedMailboxes = voicemailListViewModel.selectedMailboxes;
            selectedMailboxes.put("All Voicemails", true);
            for (Line line : mailBoxes) {
                voicemailListViewModel.selectedMailboxes.put(line.getName(), true);
            }
        }
        selectedMailboxes = voicemailListViewModel.selectedMailboxes;

        String pubnubId = PubnubInfo.getInstance() == null ? null : PubnubInfo.getInstance().getChat();
        if (pubnubId != null && !pubnubId.isEmpty()) {
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.voicemails, menu);
    }

    /**
     * Shows every mapped entry again by resubmitting the unfiltered model list.
     */
    private void stopFiltering() {
        adapter.submitList(adapter.messageViewModels);
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        // Menu events are handled here only while the dashboard's first tab is showing; on any
        // other tab this returns false without acting.
        if (dashboardActivity != null && dashboardActivity.getCurrentTab() != 0) return false;
        Fragment currentFragment = getParentFragmentManager().getFragments().get(0);

        if (item.getItemId() == R.id.action_filter) {

            // The dialog starts from the stored choice, or from every mailbox checked when nothing
            // has been stored.
            HashMap<String, Boolean> selectedAccts = voicemailListViewModel.selectedMailboxes;
            if (selectedAccts == null) {
                selectedAccts = new HashMap<>();
                for (Line line : mailBoxes) {
                    selectedAccts.put(line.getName(), true);
                }
                selectedAccts.put("All Voicemails", true);
            }

            ChooseMailboxesFragment chooseMailboxesFragment = ChooseMailboxesFragment.newInstance(selectedAccts);
            // Runs when the user confirms the dialog; a null selection leaves the current list and
            // its observers untouched.
            chooseMailboxesFragment.setOnMultiChoiceSelectedListener(selection -> {
                if (selection == null) return;
                voicemailListViewModel.selectedMailboxes = selection;
                // Both owners are cleared because onResume observes with the fragment itself while
                // this callback observes with the view lifecycle, and either may still be attached
                // to the list being replaced.
                if (activeList != null) {
                    activeList.removeObservers(getViewLifecycleOwner());
                    activeList.removeObservers(this);
                }

                // "All Voicemails" is recomputed from the per-mailbox flags instead of being taken
                // from the dialog. It ends true only if every known mailbox is present and
                // checked; with mailboxes A and B and a choice of {A: true, B: false}, all becomes
                // false.
                boolean all = true;
                for (Line l : mailBoxes) {
                    if (!selection.containsKey(l.getName()) || !selection.get(l.getName())) {
                        all = false;
                        break;
                    }
                }

                selection.put("All Voicemails", all);

                if (selection.getOrDefault("All Voicemails", false)) {
                    activeList = voicemailListViewModel.getAllVoicemailsList();
                } else {
                    // Collects the names whose flag is true. "All Voicemails" is false on this
                    // branch, so it is never included; in the A/B example this yields ["A"].
                    List<String> list = selection.entrySet().stream()
                            .filter(Map.Entry::getValue)
                            .map(Map.Entry::getKey)
                            .collect(Collectors.toList());

                    activeList = voicemailListViewModel.getFilteredVoicemailList(list);
                }

                activeList.observe(getViewLifecycleOwner(), messages -> {
                    adapter.setMessages(messages);
                });

                // The refresh is asked for only after the new observer is attached, so any reload
                // reaches the list now being shown.
                voicemailListViewModel.refresh();
            });
            chooseMailboxesFragment.show(getParentFragmentManager(), "selectLines");

            return true;

        } else if (item.getItemId() == R.id.action_search) {
            Intent searchIntent = new Intent(requireActivity(), SearchActivity.class);
            // Opens the separate search screen with a fixed itemCurrent extra; this branch does
            // not return true, so the call goes on to the superclass.
            searchIntent.putExtra("itemCurrent", 5);
            startActivity(searchIntent);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Filters the adapter's models by the search box text; adapter.filter ignores queries shorter
     * than two characters.
     */
    private void startFiltering() {
        adapter.filter(searchView.getQuery().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared message-list layout is reused here, with its add button hidden on this
        // screen.
        View v = inflater.inflate(R.layout.fragment_messages_list, container, false);
        v.setPadding(0,25,0,0);

        View addMessageFab = v.findViewById(R.id.add_message_fab);
        addMessageFab.setVisibility(View.GONE);

        emptyView = v.findViewById(R.id.layoutEmptyState);
        emptyViewTitle = v.findViewById(R.id.textViewEmptyTitle);
        emptyViewSubtitle = v.findViewById(R.id.textViewEmptySubtitle);
        emptyViewTitle.setText("No voicemails yet.");
        emptyViewSubtitle.setText("Great! your mailbox is empty.");

        recyclerView = v.findViewById(R.id.messagesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The adapter has to exist before onResume, which registers its setMessages as the
        // LiveData observer.
        adapter = new MessagesAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A swipe asks the view model to refresh; the spinner is turned off in setMessages when
        // the next emission arrives.
        swipeRefreshLayout.setOnRefreshListener(voicemailListViewModel::refresh);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The full list is the source until a mailbox choice replaces it; the current source is
        // observed with the fragment as owner, but only when it has no active observers, so
        // repeated resumes do not stack observers on it.
        if (activeList == null) activeList = voicemailListViewModel.getAllVoicemailsList();
        if (!activeList.hasActiveObservers()) {
            activeList.observe(this, adapter::setMessages);
        }

        if (voicemailListViewModel == null) {
            voicemailListViewModel = ViewModelProviders.of(this).get(VoicemailListViewModel.class);
        }

        voicemailListViewModel.refresh();
    }

    @Override
    public void onPause() {
        // Drops the observer added in onResume, so a paused fragment gets no list updates and the
        // next resume can register again.
        activeList.removeObservers(this);
        super.onPause();
    }

    @Override
    public RecyclerView recyclerView() {
        return recyclerView;
    }

    /**
     * Holds the raw messages, their view models and the multi-select state. Rows come from
     * ListAdapter's current list, which is either all of messageViewModels or a search subset of
     * it.
     */
    class MessagesAdapter extends ListAdapter<MessageViewModel<? extends Message>, VoicemailsFragment.MessagesAdapter.ViewHolder> {

        /**
         * The last list passed to setMessages; onBindViewHolder binds nothing until this has been
         * set.
         */
        private List<? extends Message> messages;

        /**
         * View models rebuilt on every emission. Both the full display and search filtering draw
         * from this list, and deletion removes entries from it directly.
         */
        private final List<MessageViewModel<? extends Message>> messageViewModels = new ArrayList<>();

        /**
         * Entries picked while selecting; rows check membership here to draw their highlight.
         */
        private final List<MessageViewModel<? extends Message>> selectedMessageModels = new ArrayList<>();
        private ActionMode selectedMode;

        private boolean isSelectedMode = false;

        /**
         * Turning the mode on asks the activity for a contextual action mode driven by
         * selectedModeCallback. Turning it off finishes the mode that was started earlier.
         */
        private void setSelectedMode(boolean on) {
            isSelectedMode = on;
            if (on) {
                selectedMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(selectedModeCallback);
            } else {
                selectedMode.finish();
            }
        }

        /**
         * Toggles one entry: adding the first selection opens the action mode and removing the
         * last one closes it. The title then shows the count, so picking three rows reads "3
         * Selected".
         */
        private void update(MessageViewModel update) {
            if (selectedMessageModels.contains(update)) {
                selectedMessageModels.remove(update);
                if (selectedMessageModels.isEmpty() && selectedMode != null) {
                    setSelectedMode(false);
                }
            } else {
                if (selectedMessageModels.isEmpty()) {
                    setSelectedMode(true);
                }
                selectedMessageModels.add(update);

            }

            if (selectedMode != null) {
                selectedMode.setTitle(selectedMessageModels.size() + " Selected");
            }
        }

        private final ActionMode.Callback selectedModeCallback = new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // The shared selection menu is reused with copy and report hidden, leaving only
                // delete, whose icon is tinted black.
                actionMode.getMenuInflater().inflate(R.menu.messages_selected, menu);
                menu.findItem(R.id.copy).setVisible(false);
                menu.findItem(R.id.report).setVisible(false);
                menu.findItem(R.id.delete).setIconTintList(getResources().getColorStateList(R.color.black, null));
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.delete) {
                    // Gives the plural ending for the title: one selected entry reads "Delete 1
                    // Message?", two read "Delete 2 Messages?".
                    String s = selectedMessageModels.size() == 1 ? "" : "s";
                    AlertDialog dialog = new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle("Delete " + selectedMessageModels.size() + " Message" + s + "?")
                            .setMessage(getSelectedMessagesDeleteMessage())
                            .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                                // On confirm, each selected model is dropped from the local list
                                // and asked to delete its message. Finishing the action mode then
                                // runs onDestroyActionMode, which clears the selection.
                                for (MessageViewModel m : selectedMessageModels) {
                                    messageViewModels.remove(m);
                                    m.deleteFromList();
                                }

                                selectedMode.finish();
                                notifyDataSetChanged();
                                dialogInterface.dismiss();
                            })
                            .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                            .create();
                    // Button colors are set in the show listener because the dialog's buttons
                    // exist only once it is shown.
                    dialog.setOnShowListener(dialogInterface -> {
                        Button positiveButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button negativeButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_NEGATIVE);
                        positiveButton.setTextColor(getResources().getColor(R.color.black, null));
                        negativeButton.setTextColor(getResources().getColor(R.color.black, null));
                    });
                    dialog.show();
                }
                return false;
            }

            // Builds the confirmation sentence from per-type counts. For example, with 2
            // voicemails and 1 SMS, countTypes is 2, the first separator is " and ", and
            // voicemails rank first. The result is "Are you sure you want to delete 2 voicemails
            // and 1 conversation?".
            private String getSelectedMessagesDeleteMessage() {
                int conversationCount = 0;
                int voicemailCount = 0;
                int faxCount = 0;

                for (MessageViewModel m : selectedMessageModels) {
                    if (m instanceof SMSViewModel) conversationCount++;
                    else if (m instanceof FaxViewModel) faxCount++;
                    else if (m instanceof VoicemailViewModel) voicemailCount++;
                }

                // countTypes is the number of types with at least one selection. With all three
                // present the separators become ", " and ", and ", giving for example "1
                // conversation, 1 voicemail, and 1 fax".
                int countTypes = Math.min(conversationCount, 1) + Math.min(voicemailCount, 1) + Math.min(faxCount, 1);
                String sepFirstSecond = countTypes <= 1 ? "" : countTypes == 2 ? " and " : ", ";
                String sepSecondThird = countTypes <= 2 ? "" : countTypes == 3 ? ", and " : " and ";

                String conversationString = getStringForType("conversation", "s", conversationCount);
                String voicemailString = getStringForType("voicemail", "s", voicemailCount);
                String faxString = getStringForType("fax", "es", faxCount);

                // Larger counts are listed first; ties keep the order conversations, voicemails, faxes.
                int convRank = conversationCount >= voicemailCount ? conversationCount >= faxCount ? 1 : 2 : conversationCount >= faxCount ? 2 : 3;
                int vmRank = voicemailCount > conversationCount ? voicemailCount >= faxCount ? 1 : 2 : voicemailCount >= faxCount ? 2 : 3;
                int faxRank = faxCount > conversationCount ? faxCount > voicemailCount ? 1 : 2 : faxCount > voicemailCount ? 2 : 3;

                // Types with a zero count end up in the later slots, where their empty strings sit
                // beside empty separators and add nothing to the sentence.
                String first = convRank == 1 ? conversationString : vmRank == 1 ? voicemailString : faxRank == 1 ? faxString : "";
                String second = convRank == 2 ? conversationString : vmRank == 2 ? voicemailString : faxRank == 2 ? faxString : "";
                String third = convRank == 3 ? conversationString : vmRank == 3 ? voicemailString : faxRank == 3 ? faxString : "";

                return "Are you sure you want to delete " + first + sepFirstSecond + second + sepSecondThird + third + "?";
            }

            // A zero count yields an empty piece. A single item reads "this voicemail" when it is
            // the only selection overall and "1 voicemail" otherwise, and larger counts add the
            // given plural ending, as in "3 faxes".
            private String getStringForType(String type, String plural, int count) {
                if (count == 0) return "";
                else if (count == 1) {
                    if (selectedMessageModels.size() == 1) {
                        return "this " + type;
                    } else {
                        return "1 " + type;
                    }
                } else {
                    return count + " " + type + plural;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Runs however the mode ends, whether through delete or dismissal: it clears the
                // selection and rebinds every row so the highlights disappear.
                isSelectedMode = false;
                selectedMessageModels.clear();
                notifyDataSetChanged();
            }
        };

        public MessagesAdapter() {
            // Rows are diffed with the shared diffCallback declared below.
            super(diffCallback);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(ItemMessageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @SuppressLint("NewApi")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
            if (messages != null) {
                // Rows are read from ListAdapter's current list rather than from
                // messageViewModels, so a search subset binds the right entry at each position.
                MessageViewModel messageViewModel = getCurrentList().get(position);
                viewHolder.setMessageViewModel(messageViewModel);
                // Unread entries get bold text in the unread color; read ones use normal weight,
                // with the info line colored by the model's status color. Both branches set all
                // three views because holders are reused and would otherwise keep another row's
                // styling.
                if (messageViewModel.isNew()) {
                    viewHolder.binding.nameTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.binding.infoTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.binding.timeTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.binding.nameTextView.setTextColor(getResources().getColor(R.color.unread, null));
                    viewHolder.binding.infoTextView.setTextColor(getResources().getColor(R.color.unread, null));
                    viewHolder.binding.timeTextView.setTextColor(getResources().getColor(R.color.unread, null));
                } else {
                    viewHolder.binding.nameTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.binding.infoTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.binding.timeTextView.setTypeface(Typeface.DEFAULT);
                    viewHolder.binding.nameTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark, null));
                    viewHolder.binding.infoTextView.setTextColor(getResources().getColor(messageViewModel.getStatusColor(), null));
                    viewHolder.binding.timeTextView.setTextColor(getResources().getColor(R.color.colorPrimary, null));
                }
                // On every bind, the model checks on a background executor whether more messages
                // need loading, keeping that work off the main thread.
                AsyncTask.execute(() -> messageViewModel.checkIfNeedToLoadMore());
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the submitted list, not the raw messages.
            return getCurrentList() != null ? getCurrentList().size() : 0 ;
        }

        private void filter(String searchString) {
            // Queries under two characters return early and leave whatever list is showing.
            if (searchString.length() < 2) return;

            List<MessageViewModel<? extends Message>> filteredList = new ArrayList<>();

            // The search always starts from the full mapped set, never from earlier results, so
            // shortening a query widens the matches again.
            for (MessageViewModel messageViewModel : messageViewModels) {
                if (messageViewModel.matches(searchString)) filteredList.add(messageViewModel);
            }


            submitList(filteredList);
            notifyDataSetChanged();
        }

        public void setMessages(List<? extends Message> messages) {
            // The spinner is stopped on every emission, even a null one; a null list otherwise
            // changes nothing.
            swipeRefreshLayout.setRefreshing(false);

            if (messages != null) {
                this.messages = messages;
                // Sorts the emitted list in place by Message's natural order before mapping, so
                // the models follow that order.
                Collections.sort(messages);

                mapMessagesToModels(messages);

                // An empty list shows the empty-state title and subtitle; any entry hides them and
                // gives the list a white background.
                if (messages.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyViewTitle.setVisibility(View.VISIBLE);
                    emptyViewSubtitle.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyViewTitle.setVisibility(View.GONE);
                    emptyViewSubtitle.setVisibility(View.GONE);
                    TypedValue typedValue = new TypedValue();
                    getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                    recyclerView.setBackgroundResource(R.color.white);
                }

                // While a search of three or more characters is active, new data is filtered again
                // so the results stay in place.
                if (isFiltering()) {
                    filter(searchView.getQuery().toString());
                }  else {
                    requireActivity().runOnUiThread(() -> submitList(messageViewModels));
                }
                // messageViewModels is the same list object on every submit, and ListAdapter skips
                // diffing a list identical to the current one, so this full refresh is what
                // redraws rows after the in-place rebuild.
                notifyDataSetChanged();
            }
        }

        /**
         * Rebuilds the models in place, turning a Voicemail into a VoicemailViewModel and an SMS
         * into an SMSViewModel; other message types are left out.
         */
        private void mapMessagesToModels(List<? extends Message> messages) {
            messageViewModels.clear();

            for (Message message : messages) {
                if (message instanceof Voicemail) {
                    VoicemailViewModel voicemailViewModel = new VoicemailViewModel();
                    voicemailViewModel.setItem((Voicemail) message);
                    messageViewModels.add(voicemailViewModel);
                } else if (message instanceof SMS) {
                    SMS sms = (SMS) message;
                    SMSViewModel smsViewModel = new SMSViewModel();
                    smsViewModel.setItem(sms);
                    messageViewModels.add(smsViewModel);
                }
            }
        }

        /**
         * Holds one row's binding and model, and serves as that row's click and long-click
         * listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
           /**
            * Copied from the model in bind; while it is null, a tap opens nothing.
            */
           private String id;
           private final ItemMessageBinding binding;
           private MessageViewModel item;
           private boolean selected;

            ViewHolder(ItemMessageBinding binding) {
                super(binding.getRoot());
                this.binding = binding;

                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @SuppressLint("NewApi")
            void bind(MessageViewModel newItem) {
                id = newItem.getID();
                binding.setViewmodel(newItem);
                binding.executePendingBindings();
                // Ties the binding's updates to the fragment view's lifecycle.
                binding.setLifecycleOwner(getViewLifecycleOwner());

                updateBackground();
            }

            @SuppressLint("NewApi")
            private void updateBackground() {
                // Selected entries are highlighted; all others get a white background.
                TypedValue tv = new TypedValue();
                requireActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
                if (selectedMessageModels.contains(item)) {
                    itemView.setBackgroundResource(R.color.sms_message_selected);
                } else {
                    itemView.setBackgroundResource(R.color.white);
                }
            }

            void setMessageViewModel(MessageViewModel messageViewModel) {
                // The item must be set before bind, because bind ends in updateBackground, which
                // checks this item against the selection.
                item = messageViewModel;
                bind(messageViewModel);
            }

            @Override
            public boolean onLongClick(View view) {
                // A long press toggles this row's selection, which opens the action mode if it is
                // the first pick, and redraws only this row. Returning true consumes the event, so
                // no plain click follows.
                update(item);
                updateBackground();
                return true;
            }

            @Override
            public void onClick(View view) {
                // While selecting, a tap toggles the row instead of opening it.
                if (isSelectedMode) {
                    update(item);
                    updateBackground();
                    return;
                }

                if (id == null) return;
                else if (getActivity() == null) return;


                Intent intent;
                // Routes by model type. Fax and voicemail entries open a detail screen carrying
                // the id, while an SMS opens its conversation by the two numbers and is marked
                // read. Any other type shows a toast.
                if (item instanceof FaxViewModel) {
                    intent = new Intent(getActivity(), FaxOpenActivity.class);
                } else if (item instanceof VoicemailViewModel) {
                    intent = new Intent(getActivity(), VoicemailOpenActivity.class);
                } else if (item instanceof SMSViewModel) {
                    SmsConversationActivity.show(getActivity(), item.getMyNumber(), item.getOtherNumber());
                    SMSRepository.getInstance().setSMSRead(((SMSViewModel) item).getItem());
                    return;
                } else {
                    Toast.makeText(getContext(), R.string.coming_soon, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The detail screen receives the id under this extra key and slides in from the
                // right.
                intent.putExtra("com.torlarex.teleconsole.extra.message.id", id);
                Bundle options = ActivityOptionsCompat.makeCustomAnimation(getContext(),
                        R.anim.slide_in_right,R.anim.slide_out_left).toBundle();
                getActivity().startActivity(intent, options);
            }
        }
    }

    /**
     * Entries count as the same item only when both the message id and the model class match, so a
     * voicemail and an SMS with equal ids are never merged.
     */
    private final static DiffUtil.ItemCallback<MessageViewModel<? extends Message>> diffCallback = new DiffUtil.ItemCallback<MessageViewModel<? extends Message>>() {

        @Override
        public boolean areItemsTheSame(@NonNull MessageViewModel oldItem, @NonNull MessageViewModel newItem) {
            return oldItem.getItem().getId().equals(newItem.getItem().getId()) && oldItem.getClass().equals(newItem.getClass());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MessageViewModel oldItem, @NonNull MessageViewModel newItem) {
            // Contents count as equal whenever the items match, so DiffUtil never reports a
            // changed row by itself; content changes reach the screen through the
            // notifyDataSetChanged calls.
            return areItemsTheSame(oldItem, newItem);
        }
    };
}
