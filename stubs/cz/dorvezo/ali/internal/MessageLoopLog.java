/*
 * Stand-in for the softphone SDK's message-loop log factory: one logger per class, tagged with the
 * class's simple name.
 */
package cz.dorvezo.ali.internal;

import cz.dorvezo.ali.Log;

final class MessageLoopLog {
    static Log createLog(Class<?> cls) {
        return new Log(cls.getSimpleName());
    }
}
