/*
 * A voicemail mailbox (line) of the account; its name is the key the voicemail screen filters by.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class Line {
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
