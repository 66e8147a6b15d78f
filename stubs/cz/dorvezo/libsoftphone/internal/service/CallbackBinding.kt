/*
 * Stand-in for the softphone SDK's CallbackBinding: holds the callbacks registered for one kind of
 * value, forwards each value to all of them, and switches delivery on through the given lambda when
 * the first callback registers and off when the last one is disposed.
 */
package cz.dorvezo.libsoftphone.internal.service

import cz.dorvezo.commons.Disposable
import java.util.concurrent.CopyOnWriteArrayList

class CallbackBinding<T>(private val enable: (Boolean) -> Unit) {
    private val callbacks = CopyOnWriteArrayList<(T) -> Unit>()

    operator fun invoke(value: T) {
        for (callback in callbacks) {
            callback(value)
        }
    }

    fun registerCallback(callback: (T) -> Unit): Disposable {
        synchronized(this) {
            callbacks.add(callback)
            if (callbacks.size == 1) enable(true)
        }
        return Disposable {
            synchronized(this) {
                if (callbacks.remove(callback) && callbacks.isEmpty()) enable(false)
            }
        }
    }
}
