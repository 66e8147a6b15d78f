/*
 * Stand-in for the softphone SDK's ServiceResolver: what a service is handed to look up the services
 * it depends on. No member is used by the services in this project.
 */
package cz.dorvezo.ali.sm

interface ServiceResolver<T>
