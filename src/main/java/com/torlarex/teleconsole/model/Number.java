/*
 * A phone number the account owns, as the server lists it (JSON key "number"). Written fully
 * qualified by callers because of java.lang.Number.
 */
package com.torlarex.teleconsole.model;

import com.google.gson.annotations.SerializedName;

public class Number {
    @SerializedName("number")
    private String number;

    public Number(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
