/*
 * Stand-in for the team chat server (replaces the real chat backend at /v0/channels). A websocket
 * endpoint on the backend stand-in's port that speaks the subset of the Tinode-style JSON protocol
 * the app sends: hi, login (token scheme, checked by the backend stand-in), sub, get (desc, sub,
 * data), set (desc, and sub to add a member), pub (including reactions), note (read, which moves
 * the member's read seq, from which the next load counts unread) and del (sub, removing a member).
 * A new message goes to the sessions of every member of its topic. Users, topics (group and peer),
 * access modes, members with their read seq and messages live in memory, seeded from
 * stubs/standin/chat/seed.json. Peer topics are named by the peer's user id towards the client.
 * The backend stand-in's team search looks through its messages.
 */
package standin.chat;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import standin.backend.BackendServer;

public class ChatServer {
    public static class User {
        public String fn;
        public String login;
        public boolean online;
    }

    public static class Member {
        public String mode;
        public int read;
    }

    public static class Message {
        public int seq;
        public String from;
        public String ts;
        public JsonObject head;
        public JsonElement content;
    }

    public static class Topic {
        public String name;
        @SerializedName("public")
        public JsonObject pub = new JsonObject();
        public JsonObject defacs = new JsonObject();
        public String created;
        public String touched;
        public Map<String, Member> members = new LinkedHashMap<>();
        public List<Message> messages = new ArrayList<>();
    }

    private static class Seed {
        Map<String, User> users;
        List<Topic> topics;
    }

    private static ChatServer instance;
    private static final Gson GSON = new Gson();

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();

    public static synchronized ChatServer getInstance() {
        if (instance == null) {
            instance = new ChatServer();
        }
        return instance;
    }

    /** The backend dispatcher's hook: a websocket upgrade for /v0/channels, null for any other path. */
    public static MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path == null || !path.startsWith("/v0/channels")) return null;
        return new MockResponse().withWebSocketUpgrade(getInstance().new Session());
    }

    private ChatServer() {
        reset();
    }

    /** Reloads users and topics from the seed file (for tests). */
    public synchronized void reset() {
        users.clear();
        topics.clear();
        try {
            byte[] json = Files.readAllBytes(Paths.get("stubs/standin/chat/seed.json"));
            Seed seed = GSON.fromJson(new String(json, StandardCharsets.UTF_8), Seed.class);
            users.putAll(seed.users);
            for (Topic topic : seed.topics) {
                topic.touched = topic.messages.isEmpty() ? topic.created : topic.messages.get(topic.messages.size() - 1).ts;
                topics.put(topic.name, topic);
            }
        } catch (IOException e) {
            throw new IllegalStateException("chat seed not readable", e);
        }
    }

    /**
     * Every text message of the team (group) topics as a search record: topic, content, ts, from
     * and seq.
     */
    public synchronized List<JsonObject> searchMessages() {
        List<JsonObject> result = new ArrayList<>();
        for (Topic topic : topics.values()) {
            for (Message message : topic.messages) {
                if (!topic.name.startsWith("grp") || message.head != null || !message.content.isJsonPrimitive()) continue;
                JsonObject record = new JsonObject();
                record.addProperty("topic", topic.name);
                record.addProperty("content", message.content.getAsString());
                record.addProperty("ts", message.ts);
                record.addProperty("from", message.from);
                record.addProperty("seq", message.seq);
                result.add(record);
            }
        }
        return result;
    }

    private boolean isOnline(String user) {
        if (users.containsKey(user) && users.get(user).online) return true;
        for (Session session : sessions) {
            if (user.equals(session.user)) return true;
        }
        return false;
    }

    /** The other member of a peer topic. */
    private String peer(Topic topic, String user) {
        for (String member : topic.members.keySet()) {
            if (!member.equals(user)) return member;
        }
        return user;
    }

    /** The name a user knows a topic by: the peer's id for peer topics. */
    private String nameFor(Topic topic, String user) {
        return topic.name.startsWith("p2p") ? peer(topic, user) : topic.name;
    }

    private Topic resolve(String name, String user) {
        if (name == null) return null;
        for (Topic topic : topics.values()) {
            if (topic.members.containsKey(user) && nameFor(topic, user).equals(name)) return topic;
        }
        return null;
    }

    private String fn(String user) {
        return users.containsKey(user) ? users.get(user).fn : "Unknown";
    }

    /** Stores a message and sends it to the sessions of the topic's members, but the skipped one. */
    private Message add(Topic topic, String from, JsonObject head, JsonElement content, Session skip) {
        Message message = new Message();
        message.seq = topic.messages.isEmpty() ? 1 : topic.messages.get(topic.messages.size() - 1).seq + 1;
        message.from = from;
        message.ts = Instant.now().toString();
        message.head = head;
        message.content = content;
        topic.messages.add(message);
        topic.touched = message.ts;
        for (Session session : sessions) {
            if (session != skip && topic.members.containsKey(session.user)) {
                session.send("data", data(topic, message, session.user));
            }
        }
        return message;
    }

    private JsonObject data(Topic topic, Message message, String user) {
        JsonObject data = new JsonObject();
        data.addProperty("topic", nameFor(topic, user));
        data.addProperty("from", message.from);
        data.addProperty("seq", message.seq);
        data.addProperty("ts", message.ts);
        if (message.head != null) data.add("head", message.head);
        data.add("content", message.content);
        return data;
    }

    /** The user's subscription list: one entry per topic, with access, unread and last message. */
    private JsonArray meSubs(String user) {
        JsonArray subs = new JsonArray();
        for (Topic topic : topics.values()) {
            Member member = topic.members.get(user);
            if (member == null) continue;
            JsonObject sub = new JsonObject();
            boolean p2p = topic.name.startsWith("p2p");
            sub.addProperty("topic", nameFor(topic, user));
            JsonObject pub = topic.pub.deepCopy();
            if (p2p) pub.addProperty("fn", fn(peer(topic, user)));
            sub.add("public", pub);
            sub.add("defacs", topic.defacs);
            sub.add("acs", acs(member.mode));
            sub.addProperty("touched", topic.touched);
            int seq = topic.messages.isEmpty() ? 0 : topic.messages.get(topic.messages.size() - 1).seq;
            sub.addProperty("seq", seq);
            sub.addProperty("read", member.read);
            if (p2p) sub.addProperty("online", isOnline(peer(topic, user)));
            JsonObject last = new JsonObject();
            if (topic.messages.isEmpty()) {
                last.addProperty("Content", "No recent messages");
                last.addProperty("From", "Unknown");
                last.addProperty("CreatedAt", topic.created);
            } else {
                Message message = topic.messages.get(topic.messages.size() - 1);
                last.add("Content", message.content);
                last.addProperty("From", fn(message.from));
                last.addProperty("CreatedAt", message.ts);
            }
            sub.add("lastMessage", last);
            subs.add(sub);
        }
        return subs;
    }

    private JsonArray topicSubs(Topic topic) {
        JsonArray subs = new JsonArray();
        for (Map.Entry<String, Member> entry : topic.members.entrySet()) {
            JsonObject sub = new JsonObject();
            sub.addProperty("user", entry.getKey());
            JsonObject pub = new JsonObject();
            pub.addProperty("fn", fn(entry.getKey()));
            sub.add("public", pub);
            sub.add("acs", acs(entry.getValue().mode));
            sub.addProperty("online", isOnline(entry.getKey()));
            subs.add(sub);
        }
        return subs;
    }

    private JsonObject desc(Topic topic, String user) {
        JsonObject desc = new JsonObject();
        desc.add("public", topic.pub);
        desc.add("defacs", topic.defacs);
        desc.add("acs", acs(topic.members.get(user).mode));
        desc.addProperty("touched", topic.touched);
        return desc;
    }

    private static JsonObject acs(String mode) {
        JsonObject acs = new JsonObject();
        acs.addProperty("mode", mode);
        return acs;
    }

    private static boolean allows(Topic topic, String user, char right) {
        return topic.members.get(user).mode.indexOf(right) >= 0;
    }

    /** One websocket connection and its login. */
    class Session extends WebSocketListener {
        private WebSocket socket;
        String user;

        void send(String type, JsonObject body) {
            JsonObject envelope = new JsonObject();
            envelope.add(type, body);
            socket.send(envelope.toString());
        }

        void ctrl(String id, String topic, int code, String text, JsonObject params) {
            JsonObject ctrl = new JsonObject();
            if (id != null) ctrl.addProperty("id", id);
            if (topic != null) ctrl.addProperty("topic", topic);
            ctrl.addProperty("code", code);
            ctrl.addProperty("text", text);
            if (params != null) ctrl.add("params", params);
            ctrl.addProperty("ts", Instant.now().toString());
            send("ctrl", ctrl);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sessions.add(this);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            leave();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave();
        }

        private void leave() {
            synchronized (ChatServer.this) {
                sessions.remove(this);
                if (user != null && !isOnline(user)) presence("off");
            }
        }

        /** Tells the user's peers that the user came or went. */
        private void presence(String what) {
            for (Session other : sessions) {
                if (other == this || other.user == null) continue;
                for (Topic topic : topics.values()) {
                    if (topic.name.startsWith("p2p") && topic.members.containsKey(user) && topic.members.containsKey(other.user)) {
                        JsonObject pres = new JsonObject();
                        pres.addProperty("topic", "me");
                        pres.addProperty("src", user);
                        pres.addProperty("what", what);
                        other.send("pres", pres);
                    }
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (ChatServer.this) {
                JsonObject envelope = GSON.fromJson(text, JsonObject.class);
                String type = envelope.keySet().iterator().next();
                JsonObject body = envelope.getAsJsonObject(type);
                String id = body.has("id") ? body.get("id").getAsString() : null;
                String name = body.has("topic") ? body.get("topic").getAsString() : null;
                if (type.equals("hi")) {
                    JsonObject params = new JsonObject();
                    params.addProperty("ver", "0.22");
                    ctrl(id, null, 201, "created", params);
                    return;
                }
                if (type.equals("login")) {
                    String login = BackendServer.userForToken(body.has("secret") ? body.get("secret").getAsString() : "");
                    user = null;
                    for (Map.Entry<String, User> entry : users.entrySet()) {
                        if (login != null && login.equals(entry.getValue().login)) user = entry.getKey();
                    }
                    if (user == null) {
                        ctrl(id, null, 401, "authentication failed", null);
                        return;
                    }
                    JsonObject params = new JsonObject();
                    params.addProperty("user", user);
                    ctrl(id, null, 200, "ok", params);
                    presence("on");
                    return;
                }
                if (user == null) {
                    ctrl(id, name, 401, "authentication required", null);
                    return;
                }
                if ("me".equals(name)) {
                    ctrl(id, name, 200, "ok", null);
                    JsonObject meta = new JsonObject();
                    if (id != null) meta.addProperty("id", id);
                    meta.addProperty("topic", "me");
                    meta.add("sub", meSubs(user));
                    send("meta", meta);
                    return;
                }
                Topic topic = resolve(name, user);
                if (topic == null) {
                    ctrl(id, name, 404, "topic not found", null);
                    return;
                }
                switch (type) {
                    case "sub":
                        ctrl(id, name, 200, "ok", null);
                        if (body.has("get")) get(id, name, topic, body.getAsJsonObject("get"));
                        break;
                    case "get":
                        get(id, name, topic, body);
                        break;
                    case "set":
                        if (!allows(topic, user, body.has("desc") ? 'O' : 'S')) {
                            ctrl(id, name, 403, "permission denied", null);
                            break;
                        }
                        if (body.has("desc")) {
                            JsonObject desc = body.getAsJsonObject("desc");
                            if (desc.has("public")) {
                                for (Map.Entry<String, JsonElement> entry : desc.getAsJsonObject("public").entrySet()) {
                                    topic.pub.add(entry.getKey(), entry.getValue());
                                }
                            }
                            if (desc.has("defacs")) topic.defacs = desc.getAsJsonObject("defacs");
                            topic.touched = Instant.now().toString();
                        }
                        if (body.has("sub")) {
                            JsonObject sub = body.getAsJsonObject("sub");
                            String added = sub.get("user").getAsString();
                            if (!users.containsKey(added)) {
                                ctrl(id, name, 404, "user not found", null);
                                break;
                            }
                            Member member = new Member();
                            member.mode = sub.has("mode") ? sub.get("mode").getAsString() : topic.defacs.get("auth").getAsString();
                            topic.members.put(added, member);
                            JsonObject event = new JsonObject();
                            event.addProperty("UserID", added);
                            event.addProperty("Type", "UserAddedToGroup");
                            add(topic, user, null, event, null);
                        }
                        ctrl(id, name, 200, "ok", null);
                        break;
                    case "pub":
                        if (!allows(topic, user, 'W')) {
                            ctrl(id, name, 403, "permission denied", null);
                            break;
                        }
                        boolean noecho = body.has("noecho") && body.get("noecho").getAsBoolean();
                        Message message = add(topic, user, body.has("head") ? body.getAsJsonObject("head") : null, body.get("content"), noecho ? this : null);
                        JsonObject params = new JsonObject();
                        params.addProperty("seq", message.seq);
                        ctrl(id, name, 202, "accepted", params);
                        break;
                    case "note":
                        if ("read".equals(body.get("what").getAsString())) {
                            Member reader = topic.members.get(user);
                            reader.read = Math.max(reader.read, body.get("seq").getAsInt());
                        }
                        break;
                    case "del":
                        String removed = body.has("user") ? body.get("user").getAsString() : "";
                        if (!"sub".equals(body.get("what").getAsString()) || !topic.members.containsKey(removed)) {
                            ctrl(id, name, 404, "subscription not found", null);
                            break;
                        }
                        if (!allows(topic, user, 'A')) {
                            ctrl(id, name, 403, "permission denied", null);
                            break;
                        }
                        topic.members.remove(removed);
                        JsonObject event = new JsonObject();
                        event.addProperty("UserID", removed);
                        event.addProperty("Type", "UserRemovedFromGroup");
                        add(topic, user, null, event, null);
                        ctrl(id, name, 200, "ok", null);
                        break;
                    default:
                        ctrl(id, name, 501, "not implemented", null);
                }
            }
        }

        /** Answers the parts of a get: desc, sub (the members) and data (every message). */
        private void get(String id, String name, Topic topic, JsonObject get) {
            String what = get.has("what") ? get.get("what").getAsString() : "";
            JsonObject meta = new JsonObject();
            if (id != null) meta.addProperty("id", id);
            meta.addProperty("topic", name);
            if (what.contains("desc")) meta.add("desc", desc(topic, user));
            if (what.contains("sub")) meta.add("sub", topicSubs(topic));
            if (meta.has("desc") || meta.has("sub")) send("meta", meta);
            if (what.contains("data")) {
                for (Message message : topic.messages) send("data", data(topic, message, user));
            }
        }
    }
}
