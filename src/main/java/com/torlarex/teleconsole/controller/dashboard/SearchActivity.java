/*
 * Searches the team chats: a search box above SearchChatFragment. Submitting a term sets it as the
 * query and asks the server (HttpSearchClient) for the matching messages, which land in the
 * activity's SearchViewModel; the fragment's progress bar shows until they arrive.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.HttpSearchClient;
import com.torlarex.teleconsole.controller.SearchChatFragment;
import com.torlarex.teleconsole.viewmodels.SearchViewModel;

public class SearchActivity extends AppCompatActivity {
    private static final int RESULT_SIZE = 20;
    private SearchViewModel searchViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.searchContainer, SearchChatFragment.newInstance()).commitNow();
        }
        searchViewModel.getChatsMutableLiveData().observe(this, chats -> showProgress(false));
        EditText searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener((view, actionId, event) -> {
            search(searchText.getText().toString().trim());
            return true;
        });
    }

    private void search(String term) {
        if (term.isEmpty()) return;
        searchViewModel.setSearchQuery(term);
        showProgress(true);
        new HttpSearchClient().sendSearchRequest(term, RESULT_SIZE, searchViewModel.getChatsMutableLiveData());
    }

    private void showProgress(boolean show) {
        ProgressBar progressBar = SearchChatFragment.getProgressBar();
        if (progressBar != null) progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
