/*
 * Stand-in for the softphone SDK's Disposable: a handle that undoes a registration when disposed.
 */
package cz.dorvezo.commons

fun interface Disposable {
    fun dispose()
}
