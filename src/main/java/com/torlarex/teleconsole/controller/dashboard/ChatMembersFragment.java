/*
 * Lists the members of a channel's topic by name, as the chat server reports them. When the team
 * is editable, tapping a member other than oneself offers to remove them: that deletes their
 * subscription on the server and loads the members again.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.client.DelMessage;
import com.torlarex.teleconsole.chat.client.GetMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.db.models.ChannelDB;

import java.util.ArrayList;
import java.util.List;

public class ChatMembersFragment extends Fragment {

    /**
     * Use this factory or supply the same two arguments: onViewCreated reads them back with
     * requireArguments, which throws when a fragment was created without arguments. The ChannelDB
     * object travels through the bundle as a Serializable.
     */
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
        // The whole page is a bare ListView, and onViewCreated casts the view it receives back to
        // ListView, so a different root here means changing those casts as well.
        return new ListView(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        ChannelDB channelDB = (ChannelDB) requireArguments().getSerializable("channelDB");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) view).setAdapter(adapter);
        // Holds the member keys next to the adapter's display names, so a tapped row's position
        // finds its user. Both lists are refilled from the same map in the same observer call.
        List<String> users = new ArrayList<>();
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed and is
        // registered again when the view is recreated.
        ChatViewModel.getInstance().getMembers(channelDB.getTopic()).observe(getViewLifecycleOwner(), members -> {
            adapter.clear();
            adapter.addAll(members.values());
            users.clear();
            users.addAll(members.keySet());
        });
        // This request object is kept and sent again after a removal, which loads the member list
        // afresh.
        GetMessage getMessage = new GetMessage();
        getMessage.setId("members");
        getMessage.setWhat("sub");
        getMessage.setTopic(channelDB.getTopic());
        ChatWebSocket.getInstance().sendObject("get", getMessage);
        // On a non-editable team no click listener is set, so tapping a row does nothing.
        if (!requireArguments().getBoolean("isEditable")) return;
        ((ListView) view).setOnItemClickListener((parent, row, position, id) -> {
            String user = users.get(position);
            // A tap on one's own row is ignored, so no one can remove themselves from here.
            if (user.equals(ChatWebSocket.getInstance().getUserId())) return;
            new AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.chat_remove_member, adapter.getItem(position)))
                    .setPositiveButton(R.string.chat_remove, (dialog, which) -> {
                        // The delete is sent first and the reload follows on the same socket, so
                        // the list that comes back is asked for after the removal.
                        ChatWebSocket.getInstance().sendObject("del", new DelMessage("removeMember", channelDB.getTopic(), "sub", user));
                        ChatWebSocket.getInstance().sendObject("get", getMessage);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        });
    }
}
