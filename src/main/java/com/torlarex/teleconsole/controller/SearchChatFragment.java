/*
 * Shows chat search results: it reads the current query and a JSON chat list from the activity's
 * shared SearchViewModel. It turns the list into SearchChatsViewModel items with Gson and hands
 * them to a new SearchChatsAdapter on the RecyclerView. When the list is null it shows a "no
 * results" image and text instead. One observer keeps the latest query in a field and the other
 * reads it when it builds the adapter, so results are highlighted with whatever query arrived
 * last. The progress bar is exposed through a static accessor while the view exists.
 */
package com.torlarex.teleconsole.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.controller.dashboard.SearchChatsAdapter;
import com.torlarex.teleconsole.databinding.FragmentSearchChatsBinding;
import com.torlarex.teleconsole.viewmodels.SearchChatsViewModel;
import com.torlarex.teleconsole.viewmodels.SearchViewModel;

import java.lang.reflect.Type;
import java.util.List;

public class SearchChatFragment extends Fragment {
    private FragmentSearchChatsBinding binding;
    private ChatViewModel chatViewModel =  ChatViewModel.getInstance();
    private String query;
    /**
     * Static so other classes can reach the bar through getProgressBar without a fragment
     * reference; every onCreateView overwrites it, so it points at the bar of the most recently
     * created view, and that view's onDestroyView clears it.
     */
    private static ProgressBar progressBar;

    public static Fragment newInstance() {
        return new SearchChatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Use dataBinding for view initialization
        binding = FragmentSearchChatsBinding.inflate(inflater, container, false);
        // Captured here so getProgressBar returns this view's bar once the layout has been
        // inflated.
        progressBar = binding.progressBar;

        // ViewModel Initialization
        ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity());
        // Scoped to the activity, so this fragment gets the same SearchViewModel instance as every
        // other owner that asks through the same activity.
        SearchViewModel searchViewModel = viewModelProvider.get(SearchViewModel.class);

        // Use LiveData to observe and update the UI
        searchViewModel.getSearchQuery().observe(getViewLifecycleOwner(), updatedQuery -> query = updatedQuery);

        // Observe changes in data using LiveData
        searchViewModel.getChatsMutableLiveData().observe(getViewLifecycleOwner(), jsonChats -> {
            // The observers are bound to this view's lifecycle, so they are removed with the view
            // and a new view adds its own.
            if (isAdded()) { // checking if the fragment is still added
                // A fresh adapter is built on every emission, so the RecyclerView gets a new
                // adapter each time instead of diffing against the previous list.
                SearchChatsAdapter adapter = new SearchChatsAdapter(new SearchChatsAdapter.SearchDiff(), requireActivity(), query);
                // Only null counts as "no results"; an empty JSON array still takes this branch
                // and shows an empty, visible list.
                if (jsonChats != null) {
                    // Show binding.rvContacts, binding.txtChats and hides binding.txtResultsNotFound, binding.imgResultsNotFound
                    binding.txtResultsNotFound.setVisibility(View.GONE);
                    binding.imgResultsNotFound.setVisibility(View.GONE);
                    binding.rvContacts.setVisibility(View.VISIBLE);
                    binding.txtChats.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type that erasure
                    // would otherwise lose, so Gson builds SearchChatsViewModel objects rather
                    // than maps.
                    Type searchChatsViewModelListType = new TypeToken<List<SearchChatsViewModel>>(){}.getType();

                    // Turn the JSON array into a string and deserialize it into a list
                    List<SearchChatsViewModel> deserializedChats = gson.fromJson(jsonChats.toString(), searchChatsViewModelListType);

                    // Submit the list of deserialized chats to the adapter
                    adapter.submitList(deserializedChats);


                    // Set up the RecyclerView for displaying chats
                    binding.rvContacts.setLayoutManager(new LinearLayoutManager(requireActivity()));
                    // The layout manager and adapter are replaced on each emission, discarding
                    // those set by the previous one.
                    binding.rvContacts.setAdapter(adapter);
                    adapter.submitList(deserializedChats);
                } else {
                    // Hides the list and its header and shows the empty-result image and text.
                    binding.txtResultsNotFound.setVisibility(View.VISIBLE);
                    binding.imgResultsNotFound.setVisibility(View.VISIBLE);
                    binding.rvContacts.setVisibility(View.GONE);
                    binding.txtChats.setVisibility(View.GONE);
                }
            }
        });
        // Return the root view of the fragment
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressBar == binding.progressBar) progressBar = null;
    }

    /**
     * Returns null until some instance has created its view, and after that view is destroyed.
     */
    public static ProgressBar getProgressBar() {
        return progressBar;
    }
}
