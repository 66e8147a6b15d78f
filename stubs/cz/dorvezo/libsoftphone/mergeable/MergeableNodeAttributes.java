/*
 * Stand-in for the softphone SDK (not the vendor's code): who set an account's values (here only
 * the GUI).
 */
package cz.dorvezo.libsoftphone.mergeable;

public class MergeableNodeAttributes {
    private MergeableNodeAttributes() {
    }

    public static MergeableNodeAttributes gui() {
        return new MergeableNodeAttributes();
    }
}
