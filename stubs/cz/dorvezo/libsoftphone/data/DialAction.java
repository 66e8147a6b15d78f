/*
 * Stand-in for the softphone SDK (not the vendor's code): dial actions, whose id a call event
 * carries in its transients.
 */
package cz.dorvezo.libsoftphone.data;

public enum DialAction {
    INCOMING_ONLY_VIDEO_CALL("incomingOnlyVideoCall");

    public final String id;

    DialAction(String id) {
        this.id = id;
    }
}
