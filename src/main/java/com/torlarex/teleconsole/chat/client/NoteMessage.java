/*
 * Payload of a chat "note" message: tells the server what the user did in a topic; "read" with
 * the seq of the last message read moves the user's read mark there.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

public class NoteMessage {
    @SerializedName("topic")
    private final String topic;
    @SerializedName("what")
    private final String what;
    @SerializedName("seq")
    private final int seq;

    public NoteMessage(String topic, String what, int seq) {
        this.topic = topic;
        this.what = what;
        this.seq = seq;
    }
}
