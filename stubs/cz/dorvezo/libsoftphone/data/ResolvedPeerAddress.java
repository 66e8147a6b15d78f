/*
 * Stand-in for the softphone SDK (not the vendor's code): an address a ringing call is forwarded to.
 */
package cz.dorvezo.libsoftphone.data;

public class ResolvedPeerAddress {
    public final String address;

    public ResolvedPeerAddress(String address) {
        this.address = address;
    }
}
