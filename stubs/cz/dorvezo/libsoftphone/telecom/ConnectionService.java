/*
 * Stand-in for the softphone SDK (not the vendor's code): the telecom connection service the calling
 * account points at. Calls run in the SDK, so it adds nothing to the platform class.
 */
package cz.dorvezo.libsoftphone.telecom;

public class ConnectionService extends android.telecom.ConnectionService {
}
