/*
 * Stand-in for the softphone SDK's SDKServices: only the marker interface its services implement.
 */
package cz.dorvezo.libsoftphone.support

object SDKServices {
    interface Service
}
