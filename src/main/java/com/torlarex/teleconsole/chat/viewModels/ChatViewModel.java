/*
 * The chat state the screens share: the known channels by topic (direct chats by the peer's user
 * id), the channel list the dashboard shows, each topic's members as the server last reported them
 * (user id to name), and the one-line last-message text the channel list last showed per topic.
 * The chat socket fills it from any thread.
 */
package com.torlarex.teleconsole.chat.viewModels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.torlarex.teleconsole.db.models.ChannelDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatViewModel {
    private static ChatViewModel instance;
    private final Map<String, ChannelDB> channelsByTopic = new ConcurrentHashMap<>();
    private final MutableLiveData<List<ChannelDB>> channels = new MutableLiveData<>();
    private final Map<String, MutableLiveData<Map<String, String>>> members = new ConcurrentHashMap<>();
    private final Map<String, String> lastMessages = new ConcurrentHashMap<>();

    public static synchronized ChatViewModel getInstance() {
        if (instance == null) {
            instance = new ChatViewModel();
        }
        return instance;
    }

    /** Forgets the chat state of the user signed in so far (at a new sign-in). */
    public static synchronized void drop() {
        instance = null;
    }

    public Map<String, ChannelDB> getChannelsByTopic() {
        return channelsByTopic;
    }

    public LiveData<List<ChannelDB>> getChannels() {
        return channels;
    }

    /**
     * Adds or replaces the channels and publishes the whole list again.
     */
    public void putChannels(List<ChannelDB> changed) {
        for (ChannelDB channel : changed) {
            channelsByTopic.put(channel.getTopic(), channel);
        }
        channels.postValue(new ArrayList<>(channelsByTopic.values()));
    }

    public MutableLiveData<Map<String, String>> getMembers(String topic) {
        return members.computeIfAbsent(topic, key -> new MutableLiveData<>());
    }

    public void updateLastMessage(String topic, String text) {
        lastMessages.put(topic, text);
    }
}
