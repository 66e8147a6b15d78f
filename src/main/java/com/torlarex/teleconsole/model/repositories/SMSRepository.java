/*
 * Keeps the state of text conversations on the device; opening a conversation marks it read.
 */
package com.torlarex.teleconsole.model.repositories;

import com.torlarex.teleconsole.model.SMS;

public class SMSRepository {
    private static SMSRepository instance;

    public static synchronized SMSRepository getInstance() {
        if (instance == null) {
            instance = new SMSRepository();
        }
        return instance;
    }

    public void setSMSRead(SMS sms) {
        sms.setNew(false);
    }
}
