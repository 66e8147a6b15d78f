/*
 * Payload of a chat "get" message: asks the server for a topic's description ("desc"), members
 * ("sub") or messages ("data"). The reply comes back with the same id.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

public class GetMessage {
    @SerializedName("id")
    private String id;
    @SerializedName("topic")
    private String topic;
    @SerializedName("what")
    private String what;

    public void setId(String id) {
        this.id = id;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setWhat(String what) {
        this.what = what;
    }
}
