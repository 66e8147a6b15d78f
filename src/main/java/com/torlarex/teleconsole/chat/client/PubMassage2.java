/*
 * Chat "pub" message parts. Only its attachments are held by the app: a file sent with a message,
 * kept inside a channel's last message (so Serializable), with its MIME type.
 */
package com.torlarex.teleconsole.chat.client;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PubMassage2 {
    public static class Attachments implements Serializable {
        @SerializedName("type")
        private String type;
    }
}
