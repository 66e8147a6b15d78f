/*
 * A text message of a conversation: the message fields plus its text.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class SMS extends Message {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
