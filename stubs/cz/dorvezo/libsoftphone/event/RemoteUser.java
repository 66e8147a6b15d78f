/*
 * Stand-in for the softphone SDK (not the vendor's code): the far end of a call, as a SIP URI and a
 * display name.
 */
package cz.dorvezo.libsoftphone.event;

public class RemoteUser {
    private final String transportUri;
    private final String displayName;

    public RemoteUser(String transportUri, String displayName) {
        this.transportUri = transportUri;
        this.displayName = displayName;
    }

    public String getTransportUri() {
        return transportUri;
    }

    public String getDisplayName() {
        return displayName;
    }
}
