/*
 * The user's phone as the server keeps it: its id, extension and the external caller ID shown on
 * outgoing calls ("default", "" for blocked, or one of the owned numbers). updatePhone sends it
 * back to the server.
 */
package com.torlarex.teleconsole.model;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;
import com.torlarex.teleconsole.helpers.URLHelper;
import com.torlarex.teleconsole.helpers.Utils;

import java.util.HashMap;

public class FullPhone {
    @SerializedName("id")
    private String id;
    @SerializedName("extension")
    private String extension;
    @SerializedName("callerid_external")
    private String calleridExternal;

    public String getCalleridExternal() {
        return calleridExternal;
    }

    public void setCalleridExternal(String calleridExternal) {
        this.calleridExternal = calleridExternal;
    }

    public void updatePhone() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("extension", extension);
        params.put("callerid_external", calleridExternal);
        URLHelper.request(Request.Method.PUT, "/v0/phone", params,
                result -> Utils.logToFile("[CallerID] phone updated: " + result),
                error -> Utils.logToFile("[CallerID] phone update failed: " + error));
    }
}
