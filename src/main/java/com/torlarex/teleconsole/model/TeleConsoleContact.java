/*
 * A contact of the team directory: first and last name; the whole name joins the two.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class TeleConsoleContact {
    @SerializedName("fname")
    private String fname;

    @SerializedName("lname")
    private String lname;

    public TeleConsoleContact(String fname, String lname) {
        this.fname = fname;
        this.lname = lname;
    }

    public String getFname() {
        return fname == null ? "" : fname;
    }

    public String getLname() {
        return lname == null ? "" : lname;
    }

    public String getWholeName() {
        return (getFname() + " " + getLname()).trim();
    }
}
