/*
 * The account's chat channel info as the profile delivers it; getInstance is null until a profile
 * with it has been loaded.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class PubnubInfo {
    public static PubnubInfo instance;

    @SerializedName("chat")
    private String chat;

    public static PubnubInfo getInstance() {
        return instance;
    }

    public String getChat() {
        return chat;
    }
}
