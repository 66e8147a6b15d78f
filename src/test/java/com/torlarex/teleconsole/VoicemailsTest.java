/*
 * The voicemails tab as the dashboard hosts it (third page of the calls pager), against the
 * backend stand-in: listing, mailbox filter, search through its menu item, deletion and opening a
 * voicemail.
 */
package com.torlarex.teleconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.torlarex.teleconsole.controller.ChooseMailboxesFragment;
import com.torlarex.teleconsole.controller.VoicemailOpenActivity;
import com.torlarex.teleconsole.controller.dashboard.CallsFragment;
import com.torlarex.teleconsole.controller.dashboard.DashboardActivity;
import com.torlarex.teleconsole.controller.dashboard.SearchActivity;
import com.torlarex.teleconsole.controller.dashboard.VoicemailsFragment;
import com.torlarex.teleconsole.viewmodels.VoicemailListViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoicemailsTest {
    /**
     * Set by openTab. Tests call pause().resume() on it to make the voicemails page fetch its list
     * again, then wait on the adapter's count.
     */
    private ActivityController<DashboardActivity> controller;
    /**
     * Null until openTab finds the page among the calls fragment's children.
     */
    private VoicemailsFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() {
        StandIns.backend().reset();
        StandIns.signIn("alice");
    }

    /** Opens the dashboard on the voicemails page and waits for the stand-in's list. */
    private void openTab(int rows) {
        // setup() takes the activity through create, start and resume. The cast below relies on
        // the calls fragment being the first one the activity's fragment manager holds.
        controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        CallsFragment calls = (CallsFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        ((ViewPager) calls.requireView().findViewById(R.id.viewPager2)).setCurrentItem(2);
        // The pager builds the third page only once the main looper runs. The child fragments are
        // searched after this idle so the voicemails fragment exists.
        shadowOf(Looper.getMainLooper()).idle();
        // If no child is a VoicemailsFragment, fragment stays null and the next line throws.
        for (Fragment f : calls.getChildFragmentManager().getFragments()) {
            if (f instanceof VoicemailsFragment) fragment = (VoicemailsFragment) f;
        }
        list = fragment.recyclerView();
        // The list arrives asynchronously, so this waits for the expected count, for example 3 for
        // the seeded rows.
        StandIns.await(() -> list.getAdapter().getItemCount() == rows);
    }

    /** Binds row i through the fragment's adapter and returns its view. */
    @SuppressWarnings("unchecked")
    private View row(int i) {
        // The unchecked cast lets bindViewHolder take a plain ViewHolder. A fresh holder is bound
        // for each call, so rows can be read even though Robolectric may not have laid the list
        // out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // View type 0 assumes the adapter has a single row type.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private String name(int i) {
        return ((TextView) row(i).findViewById(R.id.nameTextView)).getText().toString();
    }

    private static JsonArray serverVoicemails() {
        return StandIns.asAlice("GET", "/v0/voicemails").getAsJsonArray();
    }

    /** Toggles the named mailboxes in the filter dialog and confirms it. */
    private void chooseMailbox(String... mailboxes) {
        // The filter item opens the chooser dialog. The latest dialog after idling is taken to be
        // that chooser.
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView boxes = dialog.getListView();
        for (int i = 0; i < boxes.getCount(); i++) {
            // Each named entry is clicked once, which flips its check. On the dialog's all-checked
            // start, chooseMailbox("Support") leaves only Sales checked, as the resumed reload in
            // the filter test shows.
            if (List.of(mailboxes).contains(boxes.getItemAtPosition(i).toString())) {
                boxes.performItemClick(boxes.getAdapter().getView(i, null, boxes), i, i);
            }
        }
        // The positive button hands the choice to the fragment. The idle runs what it posts before
        // the caller waits for the new count.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVoicemailsNewestFirstAndEmptyState() {
        // The seeded rows come back newest first as Erin, Dan, Carol. With rows present, the
        // empty-state layout is GONE.
        openTab(3);
        assertEquals("Erin", name(0));
        assertEquals("Dan", name(1));
        assertEquals("Carol", name(2));
        assertEquals(View.GONE, fragment.requireView().findViewById(R.id.layoutEmptyState).getVisibility());

        for (JsonElement vm : serverVoicemails()) {
            StandIns.asAlice("DELETE", "/v0/voicemails/" + vm.getAsJsonObject().get("id").getAsString());
        }
        // The pause and resume triggers that next load. The count reaches 0 and the empty state
        // becomes visible.
        controller.pause().resume();
        StandIns.await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, fragment.requireView().findViewById(R.id.layoutEmptyState).getVisibility());
    }

    @Test
    public void mailboxFilterNarrowsAndAllComesBackWithEveryBox() {
        openTab(3);
        // The provider is scoped to the fragment, so this returns the same view model instance the
        // fragment uses.
        VoicemailListViewModel model = new ViewModelProvider(fragment).get(VoicemailListViewModel.class);

        chooseMailbox("Support");
        StandIns.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Erin", name(0));
        assertEquals("Carol", name(1));
        // Unchecking any one mailbox clears the ALL_VOICEMAILS entry of the selection.
        assertFalse(model.selectedMailboxes.get(VoicemailListViewModel.ALL_VOICEMAILS));

        // The choice holds when the screen is left and resumed: the reload lists Sales alone.
        StandIns.asAlice("DELETE", "/v0/voicemails/vm1");
        // After vm1 is deleted, the reload still filters by the earlier choice and yields one row.
        controller.pause().resume();
        StandIns.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Erin", name(0));

        // The next choice replaces it: only Support's list feeds the rows from then on.
        chooseMailbox("Sales", "Support");
        // The name is checked too, because the previous filtered list also had exactly one row.
        // The count alone would already hold before the new choice takes effect.
        StandIns.await(() -> list.getAdapter().getItemCount() == 1 && name(0).equals("Dan"));
        List<Integer> rowsShown = new ArrayList<>();
        // The observer is added only after the switch, so it records just the reload below.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rowsShown.add(list.getAdapter().getItemCount());
            }
        });
        StandIns.asAlice("DELETE", "/v0/voicemails/vm2");
        controller.pause().resume();
        StandIns.await(() -> list.getAdapter().getItemCount() == 0);
        // Exactly one change, with 0 rows, is expected. A late load from the earlier choice would
        // have added another entry showing 1 row.
        assertEquals(List.of(0), rowsShown);

        chooseMailbox("Sales");
        StandIns.await(() -> list.getAdapter().getItemCount() == 1);
        // Checking Sales again leaves every mailbox checked, which sets ALL_VOICEMAILS back to
        // true.
        assertTrue(model.selectedMailboxes.get(VoicemailListViewModel.ALL_VOICEMAILS));
    }

    @Test
    public void mailboxDialogReportsAllVoicemailsAndKeepsItsChecksWhenRecreated() {
        openTab(3);
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is looked up by its tag in the fragment's parent manager so its listener can
        // be swapped before the dialog is confirmed.
        ChooseMailboxesFragment chooser = (ChooseMailboxesFragment) fragment.getParentFragmentManager().findFragmentByTag("selectLines");
        ChooseMailboxesFragment.OnMultiChoiceSelectedListener fragmentsListener = chooser.listener;
        List<Boolean> allReported = new ArrayList<>();
        // The wrapper records what the dialog reports and then forwards the selection, so the
        // fragment still applies it.
        chooser.listener = selection -> {
            allReported.add(selection.get(VoicemailListViewModel.ALL_VOICEMAILS));
            fragmentsListener.onSelectedItems(selection);
        };
        // Unchecking "All Voicemails" unchecks every mailbox and reports itself unchecked.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView boxes = dialog.getListView();
        // Entry 0 is "All Voicemails". Clicking it here unchecks it along with every mailbox.
        boxes.performItemClick(boxes.getAdapter().getView(0, null, boxes), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A single report is expected, with ALL_VOICEMAILS false. With no mailbox checked, the
        // list then empties.
        assertEquals(List.of(false), allReported);
        StandIns.await(() -> list.getAdapter().getItemCount() == 0);

        // Shown again and recreated by the system, as on rotation, it keeps its entries and checks.
        shadowOf(controller.get()).clickMenuItem(R.id.action_filter);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // recreate destroys and rebuilds the activity. The dialog fragment is restored and shows a
        // new dialog, which is the one read next.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        boxes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, boxes.getCount());
        // Three entries (All plus two mailboxes) are expected, with only the entry clicked before
        // recreation still checked.
        assertEquals(List.of(false, true, false), List.of(boxes.isItemChecked(0), boxes.isItemChecked(1), boxes.isItemChecked(2)));
    }

    @Test
    public void searchItemFindsVoicemailsByNameNumberAndMailboxAndOpensOne() {
        openTab(3);
        shadowOf(controller.get()).clickMenuItem(R.id.action_search);
        // The search item starts SearchActivity instead of searching in place. Its intent is
        // passed on so the search screen gets whatever extras the dashboard set.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // One term each for a name, a number and a mailbox. Each must give exactly the matching
        // voicemail.
        assertEquals(List.of("Erin"), voicemailResults(search, "Erin"));
        assertEquals(List.of("Dan"), voicemailResults(search, "555-0122"));
        assertEquals(List.of("Dan"), voicemailResults(search, "Support"));
        // A term with no match gives no rows and shows the not-found text.
        assertEquals(List.of(), voicemailResults(search, "zzqq"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtResultsNotFound).getVisibility());
        assertEquals(List.of(), voicemailResults(search, " "));  // sent, "" would list them all

        // The search for "Support" is run again so the results hold the single matching row at
        // position 0 before it is tapped.
        voicemailResults(search, "Support");
        RecyclerView results = search.findViewById(R.id.rvContacts);
        RecyclerView.ViewHolder dan = results.getAdapter().createViewHolder(results, 0);
        results.getAdapter().bindViewHolder(dan, 0);
        // Tapping a search result opens the same screen as tapping a row in the tab, carrying the
        // voicemail's id.
        dan.itemView.performClick();
        intent = shadowOf(search).getNextStartedActivity();
        assertEquals(VoicemailOpenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("vm2", intent.getStringExtra(VoicemailOpenActivity.EXTRA_MESSAGE_ID));
    }

    /** Submits a term in the search screen and gives the names of the rows it lists. */
    private static List<String> voicemailResults(SearchActivity search, String term) {
        EditText box = search.findViewById(R.id.searchText);
        box.setText(term);
        // The IME search action submits the term. The progress bar turning GONE is taken as the
        // signal that results are in.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.await(() -> search.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        RecyclerView results = search.findViewById(R.id.rvContacts);
        List<String> names = new ArrayList<>();
        // The adapter may be null when nothing has been listed, so the loop checks it before
        // reading the count.
        for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = results.getAdapter().createViewHolder(results, 0);
            results.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.nameTextView)).getText().toString());
        }
        return names;
    }

    @Test
    public void deletesSelectedOnTheServerAfterConfirmation() {
        openTab(3);
        // A long click starts selection with the first row. The delete action then sits in the
        // activity's own views, not the fragment's.
        row(0).performLongClick();
        controller.get().findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One selected item gives the singular title and message.
        assertEquals("Delete 1 Message?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Are you sure you want to delete this voicemail?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After cancelling, the selection stays, so tapping the third row adds to it instead of
        // opening it. The count then reads 2.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        row(2).performClick();
        controller.get().findViewById(R.id.delete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 Messages?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Are you sure you want to delete 2 voicemails?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming deletes both selected voicemails on the server. Only vm2 is left.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        StandIns.await(() -> serverVoicemails().size() == 1);
        assertEquals("vm2", serverVoicemails().get(0).getAsJsonObject().get("id").getAsString());
        controller.pause().resume();  // a reload started before the delete may still land: reload once more
        StandIns.await(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void tappingAVoicemailOpensItWithItsId() {
        openTab(3);
        // The second row is vm2. Its id travels as an intent extra.
        row(1).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VoicemailOpenActivity.class.getName(), intent.getComponent().getClassName());
        // The literal pins the extra's key string, which the search test reads through the
        // constant.
        assertEquals("vm2", intent.getStringExtra("com.torlarex.teleconsole.extra.message.id"));

        VoicemailOpenActivity open = Robolectric.buildActivity(VoicemailOpenActivity.class, intent).setup().get();
        TextView text = open.findViewById(R.id.messageText);
        // The message text is fetched asynchronously, so the test waits until it is non-empty
        // before comparing.
        StandIns.await(() -> text.getText().length() > 0);
        assertEquals("The printer is broken again", text.getText().toString());
        assertEquals("Dan", ((TextView) open.findViewById(R.id.messageTitle)).getText().toString());
    }
}
