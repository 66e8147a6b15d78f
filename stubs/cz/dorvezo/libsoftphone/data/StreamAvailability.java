/*
 * Stand-in for the softphone SDK (not the vendor's code): whether a call has an incoming video stream.
 */
package cz.dorvezo.libsoftphone.data;

public class StreamAvailability {
    public final boolean incoming;

    public StreamAvailability(boolean incoming) {
        this.incoming = incoming;
    }
}
