/*
 * Payload of a chat "del" message: with what "sub" it deletes a user's subscription to a topic,
 * which removes that member from the team. The reply comes back with the same id.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

public class DelMessage {
    @SerializedName("id")
    private final String id;
    @SerializedName("topic")
    private final String topic;
    @SerializedName("what")
    private final String what;
    @SerializedName("user")
    private final String user;

    public DelMessage(String id, String topic, String what, String user) {
        this.id = id;
        this.topic = topic;
        this.what = what;
        this.user = user;
    }
}
