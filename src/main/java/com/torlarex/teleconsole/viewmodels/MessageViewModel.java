/*
 * Wraps one message for a row of the message list: the id, the texts a row shows (name, info,
 * time), its new flag and status colour, the search match and deletion. The messages listed are
 * received ones, so the sender is the other number and the receiver is mine.
 */
package com.torlarex.teleconsole.viewmodels;

import com.torlarex.teleconsole.R;
import com.torlarex.teleconsole.model.Message;
import com.torlarex.teleconsole.model.PhoneNumber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class MessageViewModel<T extends Message> {
    private T item;

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public String getID() {
        return item.getId();
    }

    public boolean isNew() {
        return item.isNew();
    }

    /**
     * The colour resource of the info line of a read row.
     */
    public int getStatusColor() {
        return R.color.colorPrimary;
    }

    /**
     * A server list arrives whole, so there is never a further page to load.
     */
    public void checkIfNeedToLoadMore() {
    }

    public boolean matches(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        String digits = PhoneNumber.fix(query);
        return getName().toLowerCase(Locale.ROOT).contains(q)
                || getInfo().toLowerCase(Locale.ROOT).contains(q)
                || (digits.matches(".*\\d.*") && PhoneNumber.fix(getOtherNumber()).contains(digits));
    }

    /**
     * Deletes the message where it is kept; a message kept only on the device is gone once the
     * list drops it.
     */
    public void deleteFromList() {
    }

    public String getMyNumber() {
        return item.getTo();
    }

    public String getOtherNumber() {
        return item.getFrom();
    }

    public String getName() {
        String name = item.getName();
        return name == null || name.isEmpty() ? PhoneNumber.format(getOtherNumber()) : name;
    }

    public abstract String getInfo();

    public String getTime() {
        return new SimpleDateFormat("MMM dd, h:mm a", Locale.getDefault()).format(new Date(item.getDate()));
    }
}
