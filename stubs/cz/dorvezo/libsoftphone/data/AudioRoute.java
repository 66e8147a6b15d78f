/*
 * Stand-in for the softphone SDK (not the vendor's code): the audio routes a call can use.
 */
package cz.dorvezo.libsoftphone.data;

public enum AudioRoute {
    Receiver, Speaker, Headset, BluetoothSCO, BluetoothA2DP
}
