/*
 * The app's one websocket to the chat server (the server address setting, http turned to ws, plus
 * /v0/channels). connect opens it unless one is open or opening; it greets the server ("hi"), logs
 * in with the stored token, then subscribes to "me" to load the channel list. Replies are applied
 * as they arrive: "meta" fills the channels, a topic's description and its members, "data" stores
 * messages (a reaction goes onto the message it reacts to, a newer message becomes the channel's
 * last message and, from someone else, raises its unread count) and "pres" sets a peer online or
 * offline, in ChatViewModel and ChatDatabase.
 * The session counts as connected once the "me" channel list (possibly empty) is applied, so that a
 * reader of isConnected finds the channels there. sendObject sends {type: payload} from any thread;
 * before then it queues the message.
 */
package com.torlarex.teleconsole.chat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torlarex.teleconsole.chat.server.LastMessage;
import com.torlarex.teleconsole.chat.viewModels.ChatViewModel;
import com.torlarex.teleconsole.db.ChatDatabase;
import com.torlarex.teleconsole.db.models.ChannelDB;
import com.torlarex.teleconsole.db.models.ChatMessageDB;
import com.torlarex.teleconsole.helpers.SettingsHelper;
import com.torlarex.teleconsole.helpers.URLHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ChatWebSocket extends WebSocketListener {
    private static final String TAG = "ChatWebSocket";
    private static ChatWebSocket instance;
    public static volatile boolean isConnected = false;

    private final Gson gson = new Gson();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final List<String> pending = new ArrayList<>();
    private WebSocket socket;
    private String helloId;
    private String loginId;
    private volatile String userId;

    public static synchronized ChatWebSocket getInstance() {
        if (instance == null) {
            instance = new ChatWebSocket();
        }
        return instance;
    }

    /**
     * Ends the session of the user signed in so far: its socket is detached, so its end can't mark
     * a newer session closed, and cancelled; the next getInstance starts a new session.
     */
    public static synchronized void drop() {
        if (instance != null) {
            synchronized (instance) {
                if (instance.socket != null) instance.socket.cancel();
                instance.socket = null;
            }
        }
        instance = null;
        isConnected = false;
    }

    public synchronized void connect() {
        if (socket != null) return;
        String url = URLHelper.getBaseUrl().replaceFirst("^http", "ws") + "/v0/channels";
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), this);
    }

    /**
     * The signed-in user's chat id, known once login succeeded.
     */
    public String getUserId() {
        return userId;
    }

    public synchronized void sendObject(String type, Object payload) {
        JsonObject envelope = new JsonObject();
        envelope.add(type, gson.toJsonTree(payload));
        if (isConnected) {
            socket.send(envelope.toString());
        } else {
            pending.add(envelope.toString());
            connect();
        }
    }

    private String send(String type, JsonObject body) {
        String id = String.valueOf(nextId.getAndIncrement());
        body.addProperty("id", id);
        JsonObject envelope = new JsonObject();
        envelope.add(type, body);
        socket.send(envelope.toString());
        return id;
    }

    @Override
    public synchronized void onOpen(WebSocket webSocket, Response response) {
        JsonObject hi = new JsonObject();
        hi.addProperty("ver", "0.22");
        hi.addProperty("ua", "TeleConsole");
        helloId = send("hi", hi);
    }

    @Override
    public synchronized void onMessage(WebSocket webSocket, String text) {
        JsonObject envelope = gson.fromJson(text, JsonObject.class);
        if (envelope.has("ctrl")) {
            onCtrl(envelope.getAsJsonObject("ctrl"));
        } else if (envelope.has("meta")) {
            onMeta(envelope.getAsJsonObject("meta"));
        } else if (envelope.has("data")) {
            onData(envelope.getAsJsonObject("data"));
        } else if (envelope.has("pres")) {
            JsonObject pres = envelope.getAsJsonObject("pres");
            String src = pres.get("src").getAsString();
            int status = "on".equals(pres.get("what").getAsString()) ? 1 : 0;
            ChannelDB channel = ChatViewModel.getInstance().getChannelsByTopic().get(src);
            if (channel != null) channel.setStatus(status);
            ChatDatabase.getInstance().channelDao().setStatus(src, status);
        }
    }

    private void onCtrl(JsonObject ctrl) {
        String id = ctrl.has("id") ? ctrl.get("id").getAsString() : "";
        int code = ctrl.get("code").getAsInt();
        if (id.equals(helloId)) {
            JsonObject login = new JsonObject();
            login.addProperty("scheme", "token");
            login.addProperty("secret", SettingsHelper.getString("com.torlarex.settings.jwt.token", ""));
            loginId = send("login", login);
        } else if (id.equals(loginId)) {
            if (code != 200) {
                Log.e(TAG, "chat login refused: " + ctrl);
                socket.close(1000, null);
                socket = null;
                return;
            }
            userId = ctrl.getAsJsonObject("params").get("user").getAsString();
            JsonObject get = new JsonObject();
            get.addProperty("what", "desc sub");
            JsonObject sub = new JsonObject();
            sub.addProperty("topic", "me");
            sub.add("get", get);
            send("sub", sub);
        } else if (code >= 300) {
            Log.e(TAG, "chat request failed: " + ctrl);
        }
    }

    private void onMeta(JsonObject meta) {
        String topic = meta.get("topic").getAsString();
        ChatViewModel chat = ChatViewModel.getInstance();
        List<ChannelDB> changed = new ArrayList<>();
        if (topic.equals("me") && meta.has("sub")) {
            for (JsonElement element : meta.getAsJsonArray("sub")) {
                JsonObject sub = element.getAsJsonObject();
                ChannelDB channel = new ChannelDB();
                channel.setTopic(sub.get("topic").getAsString());
                channel.setGroup(channel.getTopic().startsWith("grp"));
                applyDesc(channel, sub);
                if (sub.has("online")) channel.setStatus(sub.get("online").getAsBoolean() ? 1 : 0);
                channel.setUnread(sub.get("seq").getAsInt() - sub.get("read").getAsInt());
                channel.setLastMessage(gson.fromJson(sub.get("lastMessage"), LastMessage.class));
                changed.add(channel);
            }
        } else if (meta.has("desc") && chat.getChannelsByTopic().containsKey(topic)) {
            ChannelDB channel = copy(chat.getChannelsByTopic().get(topic));
            applyDesc(channel, meta.getAsJsonObject("desc"));
            changed.add(channel);
        }
        if (meta.has("sub") && !topic.equals("me")) {
            Map<String, String> members = new LinkedHashMap<>();
            for (JsonElement element : meta.getAsJsonArray("sub")) {
                JsonObject sub = element.getAsJsonObject();
                members.put(sub.get("user").getAsString(), sub.getAsJsonObject("public").get("fn").getAsString());
            }
            chat.getMembers(topic).postValue(members);
        }
        save(changed);
        if (topic.equals("me") && !isConnected) {
            isConnected = true;
            for (String message : pending) socket.send(message);
            pending.clear();
        }
    }

    /**
     * Takes name, description, image, access and touched time from a description or
     * subscription: anyone may join when the default access holds J.
     */
    private void applyDesc(ChannelDB channel, JsonObject desc) {
        if (desc.has("public")) {
            JsonObject info = desc.getAsJsonObject("public");
            if (info.has("fn")) channel.setName(info.get("fn").getAsString());
            if (info.has("description")) channel.setDescription(info.get("description").getAsString());
            if (info.has("photo")) channel.setImageUrl(info.get("photo").getAsString());
        }
        if (desc.has("defacs")) channel.setNotPrivate(desc.getAsJsonObject("defacs").get("auth").getAsString().contains("J"));
        if (desc.has("acs")) channel.setAcsMode(desc.getAsJsonObject("acs").get("mode").getAsString());
        if (desc.has("touched")) channel.setTouched(desc.get("touched").getAsString());
    }

    private void onData(JsonObject data) {
        String topic = data.get("topic").getAsString();
        JsonObject head = data.getAsJsonObject("head");
        if (head != null && head.has("x-reaction")) {
            JsonObject reaction = data.getAsJsonObject("content");
            ChatDatabase.getInstance().channelDao().setReaction(topic, reaction.get("msgseq").getAsInt(), reaction.get("content").getAsString());
            return;
        }
        ChatMessageDB message = new ChatMessageDB();
        message.setTopic(topic);
        message.setSeq(data.get("seq").getAsInt());
        message.setFrom(data.get("from").getAsString());
        message.setTs(data.get("ts").getAsString());
        message.setContent(data.get("content").toString());
        ChatDatabase.getInstance().channelDao().insertMessage(message);

        ChannelDB channel = ChatViewModel.getInstance().getChannelsByTopic().get(topic);
        if (channel != null && (channel.getLastMessage() == null || message.getTs().compareTo(channel.getLastMessage().getCreatedAt()) > 0)) {
            channel = copy(channel);
            LastMessage lastMessage = new LastMessage();
            lastMessage.setContent(data.get("content"));
            lastMessage.setFrom(nameOf(topic, message.getFrom()));
            lastMessage.setCreatedAt(message.getTs());
            channel.setLastMessage(lastMessage);
            channel.setTouched(message.getTs());
            if (!message.getFrom().equals(userId)) channel.setUnread(channel.getUnread() + 1);
            save(List.of(channel));
        }
    }

    /**
     * A user's name from the topic's members or the direct chat with them; "Unknown" otherwise.
     */
    private String nameOf(String topic, String user) {
        Map<String, String> members = ChatViewModel.getInstance().getMembers(topic).getValue();
        if (members != null && members.containsKey(user)) return members.get(user);
        ChannelDB direct = ChatViewModel.getInstance().getChannelsByTopic().get(user);
        return direct != null ? direct.getName() : "Unknown";
    }

    /**
     * A changed channel is a new object, so the list still holds the old one to compare with.
     */
    private ChannelDB copy(ChannelDB channel) {
        return gson.fromJson(gson.toJson(channel), ChannelDB.class);
    }

    private void save(List<ChannelDB> changed) {
        if (changed.isEmpty()) return;
        ChatDatabase.getInstance().channelDao().insertChannels(changed);
        ChatViewModel.getInstance().putChannels(changed);
    }

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        closed(webSocket);
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.e(TAG, "chat connection failed: " + t.getMessage());
        closed(webSocket);
    }

    private void closed(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
            isConnected = false;
        }
    }
}
