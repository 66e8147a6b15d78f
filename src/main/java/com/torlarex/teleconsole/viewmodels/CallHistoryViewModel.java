/*
 * Holds one call of the call history for a list row or a call report.
 */
package com.torlarex.teleconsole.viewmodels;

import com.torlarex.teleconsole.model.CallRecord;

public class CallHistoryViewModel {
    private final CallRecord item;

    public CallHistoryViewModel(CallRecord item) {
        this.item = item;
    }

    public CallRecord getItem() {
        return item;
    }
}
