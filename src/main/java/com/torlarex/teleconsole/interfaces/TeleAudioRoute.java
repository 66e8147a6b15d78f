/*
 * Where call audio plays, independent of the softphone SDK's own route type.
 */
package com.torlarex.teleconsole.interfaces;

public enum TeleAudioRoute {
    EARPIECE, SPEAKER, WIRED_HEADSET, BLUETOOTH, UNKNOWN
}
