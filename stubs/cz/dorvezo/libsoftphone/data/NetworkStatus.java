/*
 * Stand-in for the softphone SDK (not the vendor's code): NAT and network facts seen by a call.
 */
package cz.dorvezo.libsoftphone.data;

public class NetworkStatus {
    public boolean detectedNat;
    public boolean detectedSymmetricNat;
    public String friendlyName;
}
