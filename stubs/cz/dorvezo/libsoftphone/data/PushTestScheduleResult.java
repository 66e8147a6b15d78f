/*
 * Stand-in for the softphone SDK (not the vendor's code): outcome of scheduling a push test.
 */
package cz.dorvezo.libsoftphone.data;

public enum PushTestScheduleResult {
    Scheduled, Failed
}
