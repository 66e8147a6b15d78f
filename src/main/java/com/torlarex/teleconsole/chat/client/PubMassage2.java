/*
 * Payload of a chat "pub" message: a text published to a topic. Its attachments (a file sent with
 * a message) are held inside a channel's last message (so Serializable); the app reads none of
 * their fields.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PubMassage2 {
    @SerializedName("topic")
    private final String topic;
    @SerializedName("content")
    private final String content;

    public PubMassage2(String topic, String content) {
        this.topic = topic;
        this.content = content;
    }

    public static class Attachments implements Serializable {
    }
}
