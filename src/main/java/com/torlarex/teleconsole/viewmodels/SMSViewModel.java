/*
 * A conversation row: the info line is the message text.
 */
package com.torlarex.teleconsole.viewmodels;

import com.torlarex.teleconsole.model.SMS;

public class SMSViewModel extends MessageViewModel<SMS> {

    @Override
    public String getInfo() {
        return getItem().getText();
    }
}
