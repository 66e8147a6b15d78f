/*
 * Stand-in for the softphone SDK's logger: writes debug and info lines to the Android log under
 * the tag it was made with.
 */
package cz.dorvezo.ali;

public final class Log {
    private final String tag;

    public Log(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        android.util.Log.d(tag, message);
    }

    public void info(String message) {
        android.util.Log.i(tag, message);
    }
}
