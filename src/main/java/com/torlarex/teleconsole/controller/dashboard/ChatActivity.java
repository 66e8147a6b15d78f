/*
 * Opens the chat channel whose topic it is given. A view-only channel shows its read-only info
 * pager (general info and members). Any other channel shows its messages, each with its latest
 * reaction (a group event as the sentence the channel list shows), and a field whose trimmed,
 * non-empty text Send publishes; a long press reacts to a message with a thumbs-up. Showing the
 * messages tells the server they are read and clears the channel's unread count. A group also
 * offers its team settings (ManageTeamActivity), editable when the user owns the group.
 */
package com.torlarex.teleconsole.controller.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.JsonElement;
import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.chat.ChatWebSocket;
import com.torlarex.teleconsole.chat.client.NoteMessage;
import com.torlarex.teleconsole.chat.client.PubMassage2;
import com.torlarex.teleconsole.chat.client.ReactionMeassage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.controller.ChatPagerAdapterNotEditable;
import com.torlarex.teleconsole.controller.ManageTeamActivity;
import com.torlarex.teleconsole.db.ChatDatabase;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.db.models.ChatMessageDB;
import com.torlarex.teleconsole.helpers.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {
    public static final String EXTRA_TOPIC = "com.torlarex.teleconsole.controller.dashboard.chatactivity.current.chat.extra";
    private static final String THUMBS_UP = "\uD83D\uDC4D";

    private final List<ChatMessageDB> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        topic = getIntent().getStringExtra(EXTRA_TOPIC);
        ChannelDB channel = ChatViewModel.getInstance().getChannelsByTopic().get(topic);
        if (channel == null) {
            finish();
            return;
        }
        setTitle(channel.getName());
        if (getIntent().getBooleanExtra("isViewOnly", false)) {
            TabLayout tabs = findViewById(R.id.chatTabs);
            ViewPager2 pager = findViewById(R.id.chatPager);
            pager.setAdapter(new ChatPagerAdapterNotEditable(getSupportFragmentManager(), getLifecycle(), channel));
            new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(position == 0 ? R.string.chat_general : R.string.chat_members)).attach();
            tabs.setVisibility(View.VISIBLE);
            pager.setVisibility(View.VISIBLE);
            findViewById(R.id.chatMessages).setVisibility(View.GONE);
            findViewById(R.id.chatCompose).setVisibility(View.GONE);
            return;
        }

        ListView list = findViewById(R.id.chatMessages);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, row, position, id) -> {
            ChatMessageDB message = messages.get(position);
            ChatWebSocket.getInstance().sendObject("pub", new ReactionMeassage(topic, THUMBS_UP, message.getSeq(), ChatWebSocket.getInstance().getUserId()));
            return true;
        });
        ChatDatabase.getInstance().channelDao().getMessages(topic).observe(this, stored -> {
            messages.clear();
            messages.addAll(stored);
            showMessages();
            if (!stored.isEmpty()) markRead(stored.get(stored.size() - 1).getSeq());
        });
        ChatViewModel.getInstance().getMembers(topic).observe(this, members -> showMessages());
        ChatWebSocket.getInstance().sendObject("sub", Map.of("topic", topic, "get", Map.of("what", "sub data")));
        EditText input = findViewById(R.id.chatInput);
        findViewById(R.id.chatSend).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            ChatWebSocket.getInstance().sendObject("pub", new PubMassage2(topic, text));
            input.setText("");
        });

        if (channel.isGroup()) {
            View manageTeam = findViewById(R.id.manageTeam);
            manageTeam.setVisibility(View.VISIBLE);
            manageTeam.setOnClickListener(v -> startActivity(new Intent(this, ManageTeamActivity.class)
                    .putExtra("topic", topic)
                    .putExtra("privacy", !channel.isNotPrivate())
                    .putExtra("isEditable", channel.getAcsMode() != null && channel.getAcsMode().contains("O"))));
        }
    }

    /**
     * Tells the server the topic is read up to seq and clears the channel's unread count.
     */
    private void markRead(int seq) {
        ChatWebSocket.getInstance().sendObject("note", new NoteMessage(topic, "read", seq));
        ChatViewModel.getInstance().getChannelsByTopic().get(topic).setUnread(0);
        Utils.asyncTask(() -> ChatDatabase.getInstance().channelDao().setUnread(topic, 0));
    }

    /**
     * One line a message: the sender's name, the text and the latest reaction; a group event is
     * its sentence alone.
     */
    private void showMessages() {
        Map<String, String> members = ChatViewModel.getInstance().getMembers(topic).getValue();
        adapter.clear();
        for (ChatMessageDB message : messages) {
            String from = members != null && members.containsKey(message.getFrom()) ? members.get(message.getFrom()) : message.getFrom();
            JsonElement content = ChannelAdapter.parseContent(message.getContent());
            String text = content.isJsonObject() && content.getAsJsonObject().has("Type")
                    ? ChannelAdapter.ViewHolder.parseTeamsEventMessageViewModel(this, content)
                    : from + ": " + (content.isJsonPrimitive() ? content.getAsString() : content.toString());
            adapter.add(text + (message.getReaction() != null ? "  " + message.getReaction() : ""));
        }
    }
}
