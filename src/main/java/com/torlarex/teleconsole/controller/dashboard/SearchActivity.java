/*
 * Searches the team chats: a search box above SearchChatFragment. Submitting a term sets it as the
 * query and asks the server (HttpSearchClient) for the matching messages, which land in the
 * activity's SearchViewModel; the fragment's progress bar shows until they arrive. Opened from the
 * voicemail list (itemCurrent 5) it searches the voicemails instead: a term reloads them and lists
 * those the list's own rule matches in the list's rows, in the chat results' layout.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.HttpSearchClient;
import com.torlarex.teleconsole.controller.SearchChatFragment;
import com.torlarex.teleconsole.controller.VoicemailOpenActivity;
import com.torlarex.teleconsole.databinding.FragmentSearchChatsBinding;
import com.torlarex.teleconsole.databinding.ItemMessageBinding;
import com.torlarex.teleconsole.model.Voicemail;
import com.torlarex.teleconsole.model.repositories.VoicemailRepository;
import com.torlarex.teleconsole.viewmodels.SearchViewModel;
import com.torlarex.teleconsole.viewmodels.VoicemailViewModel;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
    /**
     * The result size passed with every chat search request.
     */
    private static final int RESULT_SIZE = 20;
    /**
     * The itemCurrent value the voicemail list sends. Any other value, or none, gives the chat
     * search.
     */
    private static final int VOICEMAILS = 5;
    private SearchViewModel searchViewModel;
    private VoicemailRepository voicemailRepository;
    /**
     * Set only in voicemail mode. showProgress uses it being non-null to pick which progress bar
     * to toggle.
     */
    private FragmentSearchChatsBinding voicemailResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        // Voicemail mode is checked before savedInstanceState because its views are inflated
        // straight into the container and must be rebuilt on every creation. The chat fragment is
        // added only the first time, since the fragment manager restores it after recreation.
        if (getIntent().getIntExtra("itemCurrent", 0) == VOICEMAILS) {
            showVoicemailSearch();
        } else if (savedInstanceState == null) {
            // commitNow runs the transaction before onCreate returns instead of queueing it.
            getSupportFragmentManager().beginTransaction().replace(R.id.searchContainer, SearchChatFragment.newInstance()).commitNow();
        }
        // Any new value for the chats hides the progress bar, in both modes.
        searchViewModel.getChatsMutableLiveData().observe(this, chats -> showProgress(false));
        EditText searchText = findViewById(R.id.searchText);
        // Every editor action starts a search and is consumed by returning true.
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            search(searchText.getText().toString().trim());
            return true;
        });
    }

    private void search(String term) {
        // An empty term sends nothing and leaves the progress bar as it is.
        if (term.isEmpty()) return;
        // The query is set before the refresh so that showVoicemails reads the new term when the
        // reloaded list arrives.
        searchViewModel.setSearchQuery(term);
        showProgress(true);
        // Only voicemail mode creates the repository. Refreshing it reruns the showVoicemails
        // observer, and no chat request is sent.
        if (voicemailRepository != null) {
            voicemailRepository.refresh();
            return;
        }
        new HttpSearchClient().sendSearchRequest(term, RESULT_SIZE, searchViewModel.getChatsMutableLiveData());
    }

    private void showProgress(boolean show) {
        // In chat mode the fragment's static getter may give null, which the next line allows for.
        ProgressBar progressBar = voicemailResults != null ? voicemailResults.progressBar : SearchChatFragment.getProgressBar();
        if (progressBar != null) progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showVoicemailSearch() {
        ((EditText) findViewById(R.id.searchText)).setHint(R.string.search_voicemails);
        // The results layout is inflated and attached to searchContainer directly, with no
        // fragment involved.
        voicemailResults = FragmentSearchChatsBinding.inflate(getLayoutInflater(), findViewById(R.id.searchContainer), true);
        voicemailResults.txtChats.setText(R.string.voicemail_title);
        voicemailResults.rvContacts.setLayoutManager(new LinearLayoutManager(this));
        voicemailRepository = new VoicemailRepository(this);
        // Runs on every list the repository delivers, including the first one, which may come
        // before any term has been set.
        voicemailRepository.getAllVoicemails().observe(this, this::showVoicemails);
    }

    private void showVoicemails(List<Voicemail> voicemails) {
        // Any delivered list ends the progress state, whether or not anything matches.
        showProgress(false);
        String term = searchViewModel.getSearchQuery().getValue();
        List<VoicemailViewModel> found = new ArrayList<>();
        // A null list is treated as empty, which leads to the not-found state.
        for (Voicemail voicemail : voicemails != null ? voicemails : new ArrayList<Voicemail>()) {
            VoicemailViewModel model = new VoicemailViewModel();
            model.setItem(voicemail);
            if (model.matches(term)) found.add(model);
        }
        // With no matches, the header and list are hidden and the not-found text and image are
        // shown; with one or more, the reverse.
        int results = found.isEmpty() ? View.GONE : View.VISIBLE;
        int none = found.isEmpty() ? View.VISIBLE : View.GONE;
        voicemailResults.txtChats.setVisibility(results);
        voicemailResults.rvContacts.setVisibility(results);
        voicemailResults.txtResultsNotFound.setVisibility(none);
        voicemailResults.imgResultsNotFound.setVisibility(none);
        // A new adapter is built on each delivery over that delivery's found list, replacing the
        // previous one.
        voicemailResults.rvContacts.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
                // inflated message row.
                return new RecyclerView.ViewHolder(ItemMessageBinding.inflate(getLayoutInflater(), parent, false).getRoot()) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                VoicemailViewModel model = found.get(position);
                // The binding is looked up again from the recycled row's view on each bind.
                ItemMessageBinding row = ItemMessageBinding.bind(holder.itemView);
                row.setViewmodel(model);
                // Applies the new model to the row at once, instead of on the next frame, so a
                // recycled row never shows its old values.
                row.executePendingBindings();
                // Opens the voicemail as a tap in the voicemail list does.
                holder.itemView.setOnClickListener(view -> startActivity(new Intent(SearchActivity.this, VoicemailOpenActivity.class)
                        .putExtra(VoicemailOpenActivity.EXTRA_MESSAGE_ID, model.getID())));
            }

            @Override
            public int getItemCount() {
                return found.size();
            }
        });
    }
}
