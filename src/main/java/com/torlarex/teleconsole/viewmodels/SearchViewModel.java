/*
 * The search screen's state, shared by SearchActivity and SearchChatFragment: the current query and
 * the chat results as the server's JSON array. null means no results, so an empty array is
 * published as null.
 */
package com.torlarex.teleconsole.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonArray;

public class SearchViewModel extends ViewModel {
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private final MutableLiveData<JsonArray> chats = new MutableLiveData<JsonArray>() {
        @Override
        public void setValue(JsonArray value) {
            super.setValue(value == null || value.size() == 0 ? null : value);
        }
    };

    public LiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public MutableLiveData<JsonArray> getChatsMutableLiveData() {
        return chats;
    }
}
