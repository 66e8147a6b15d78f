/*
 * Lists the known users (the people the user has direct chats with) who are not yet members of a
 * team; tapping one adds them to the team's topic and returns to the team screen.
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
import com.torlarex.teleconsole.chat.client.SetMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.db.models.ChannelDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Built with newInstance, which stores the team's ChannelDB under the "channelDB" argument;
 * onViewCreated reads the team topic from there.
 */
public class AddUserToTeamFragment extends Fragment {

    public static AddUserToTeamFragment newInstance(ChannelDB channelDB) {
        AddUserToTeamFragment fragment = new AddUserToTeamFragment();
        Bundle args = new Bundle();
        args.putSerializable("channelDB", channelDB);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare ListView is the whole view, which lets onViewCreated cast the view straight to
        // ListView.
        return new ListView(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        String topic = ((ChannelDB) requireArguments().getSerializable("channelDB")).getTopic();
        ListView list = (ListView) view;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // Holds the ChannelDB behind each adapter row, in the same order, so a clicked row's
        // position indexes both lists.
        List<ChannelDB> candidates = new ArrayList<>();
        // Both lists are rebuilt on each change to the team's member map. Every non-group channel
        // whose topic is not a member key becomes a candidate. For example, with channels alice,
        // bob and one group, and members {alice}, only bob is listed.
        ChatViewModel.getInstance().getMembers(topic).observe(getViewLifecycleOwner(), members -> {
            candidates.clear();
            adapter.clear();
            for (ChannelDB user : ChatViewModel.getInstance().getChannelsByTopic().values()) {
                if (!user.isGroup() && !members.containsKey(user.getTopic())) {
                    candidates.add(user);
                    adapter.add(user.getName());
                }
            }
        });
        // Sends a set message with id addMember and the chosen user's topic under sub. It then
        // pops back to the team screen at once, without waiting for a reply.
        list.setOnItemClickListener((parent, row, position, id) -> {
            SetMessage setMessage = new SetMessage();
            setMessage.setId("addMember");
            setMessage.setTopic(topic);
            setMessage.setSub(Map.of("user", candidates.get(position).getTopic()));
            ChatWebSocket.getInstance().sendObject("set", setMessage);
            getParentFragmentManager().popBackStack();
        });
        // Requests the topic's subscriptions under id members. The request is sent after the
        // member observer above is attached.
        GetMessage getMessage = new GetMessage();
        getMessage.setId("members");
        getMessage.setWhat("sub");
        getMessage.setTopic(topic);
        ChatWebSocket.getInstance().sendObject("get", getMessage);
    }
}
