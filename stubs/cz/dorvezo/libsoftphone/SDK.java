/*
 * Stand-in for the softphone SDK (not the vendor's code): build name and feature list. This build
 * has no video library.
 */
package cz.dorvezo.libsoftphone;

public final class SDK {
    public enum Feature { Video }

    public static String build = "standin-1";
    public static Feature[] features = {};

    private SDK() {
    }
}
