/*
 * Lists the members of a channel's topic by name, as the chat server reports them.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.client.GetMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.db.models.ChannelDB;

public class ChatMembersFragment extends Fragment {

    public static ChatMembersFragment newInstance(ChannelDB channelDB, boolean isEditable) {
        ChatMembersFragment fragment = new ChatMembersFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelDB", channelDB);
        args.putBoolean("isEditable", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ChannelDB channelDB = (ChannelDB) requireArguments().getSerializable("channelDB");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) view).setAdapter(adapter);
        ChatViewModel.getInstance().getMembers(channelDB.getTopic()).observe(getViewLifecycleOwner(), members -> {
            adapter.clear();
            adapter.addAll(members.values());
        });
        GetMessage getMessage = new GetMessage();
        getMessage.setId("members");
        getMessage.setWhat("sub");
        getMessage.setTopic(channelDB.getTopic());
        ChatWebSocket.getInstance().sendObject("get", getMessage);
    }
}
