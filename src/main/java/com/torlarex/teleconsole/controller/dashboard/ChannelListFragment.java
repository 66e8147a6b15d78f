/*
 * The dashboard's chat tab: the chat channels in a list (ChannelAdapter), newest last message
 * first. It connects the chat socket, which loads the channels into ChatViewModel.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;

import java.util.ArrayList;

/**
 * The view is a RecyclerView built in code. ChannelAdapter renders ChatViewModel's channel list
 * into it.
 */
public class ChannelListFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // The adapter is given the view's lifecycle owner, the same owner the channel observer
        // below uses.
        ChannelAdapter adapter = new ChannelAdapter(getViewLifecycleOwner());
        ((RecyclerView) view).setAdapter(adapter);
        // A fresh copy is submitted on every change, so the adapter receives a distinct list
        // object each time, even if ChatViewModel emits the same list instance.
        ChatViewModel.getInstance().getChannels().observe(getViewLifecycleOwner(), channels -> adapter.submitList(new ArrayList<>(channels)));
        // The connection opens after the observer is attached, so the channels the socket loads
        // into ChatViewModel reach this list.
        ChatWebSocket.getInstance().connect();
    }
}
