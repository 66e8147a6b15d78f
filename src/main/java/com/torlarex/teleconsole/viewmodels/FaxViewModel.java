/*
 * A fax row.
 */
package com.torlarex.teleconsole.viewmodels;

import com.torlarex.teleconsole.model.Fax;

/**
 * Lists a fax as a message row whose info text, also searched by matches, is the fixed word Fax.
 */
public class FaxViewModel extends MessageViewModel<Fax> {

    @Override
    public String getInfo() {
        return "Fax";
    }
}
