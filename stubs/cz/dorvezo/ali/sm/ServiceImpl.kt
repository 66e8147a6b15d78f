/*
 * Stand-in for the softphone SDK's ServiceImpl: base class of an SDK service, which is asked for its
 * dependencies when it starts and told when it stops.
 */
package cz.dorvezo.ali.sm

abstract class ServiceImpl<T> {
    abstract fun acquireDependencies(resolver: ServiceResolver<T>)

    open fun onServiceStopped() {
    }
}
