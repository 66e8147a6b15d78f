/*
 * Stand-in for the softphone SDK (not the vendor's code): whether an incoming call vibrates and rings.
 */
package cz.dorvezo.libsoftphone.data;

public class RingerSetting {
    public final boolean vibrate;
    public final boolean ring;

    public RingerSetting(boolean vibrate, boolean ring) {
        this.vibrate = vibrate;
        this.ring = ring;
    }
}
