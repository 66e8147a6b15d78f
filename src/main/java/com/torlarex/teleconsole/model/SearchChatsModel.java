/*
 * One chat search result as the server sends it: the topic it was found in, the message content
 * and its time (ISO-8601).
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class SearchChatsModel {
    @SerializedName("topic")
    private String topic;
    @SerializedName("content")
    private String content;
    @SerializedName("ts")
    private String ts;

    public String getTopic() {
        return topic;
    }

    public String getContent() {
        return content;
    }

    public String getTs() {
        return ts;
    }
}
