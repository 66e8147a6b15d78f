/*
 * Stand-in for the softphone SDK's collection helpers (not the vendor's code).
 */
package cz.dorvezo.commons.util;

import java.util.Objects;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static <T> boolean contains(T[] array, T value) {
        if (array != null) {
            for (T item : array) {
                if (Objects.equals(item, value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
