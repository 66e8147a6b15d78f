/*
 * The account's chat channel info. The profile the app loads carries none, so nothing sets it and
 * getInstance returns null.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class PubnubInfo {
    private static PubnubInfo instance;

    @SerializedName("chat")
    private String chat;

    public static PubnubInfo getInstance() {
        return instance;
    }

    public String getChat() {
        return chat;
    }
}
