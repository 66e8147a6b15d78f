/*
 * Chat "pub" message parts. Only its attachments are held by the app: a file sent with a message,
 * kept inside a channel's last message (so Serializable). The app reads none of their fields.
 */
package com.torlarex.teleconsole.chat.client;

import java.io.Serializable;

public class PubMassage2 {
    public static class Attachments implements Serializable {
    }
}
