/*
 * A callback that takes one value. The app's HTTP helpers hand results (JsonElement) and errors
 * (TeleConsoleError) to it.
 */
package com.torlarex.teleconsole.helpers;

public interface Consumer<T> {
    void accept(T value);
}
