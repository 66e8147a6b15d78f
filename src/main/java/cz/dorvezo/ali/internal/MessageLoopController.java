/*
 * Process-wide singleton, created on first use through InstanceHolder, that links the native
 * message loop with a MessageLoopHandler. Native code calls schedule to request the next wakeup,
 * and the handler's callbacks are passed back to the native methods.
 */
package cz.dorvezo.ali.internal;

import cz.dorvezo.ali.JNI;

final class MessageLoopController implements MessageLoopHandler.WakeupEvents {

    private final MessageLoopHandler mMsgLoopHandler = new MessageLoopHandler(this);

    @Override
    public void onWakeup(boolean immediate) {
        onWakeupNative(immediate);
    }

    @Override
    public void postImmediateNativeMessage() {
        postImmediateNativeMessageNative();
    }

    @JNI
    private static void schedule(boolean delayed, long deadline) {
        InstanceHolder.INSTANCE.mMsgLoopHandler.rescheduleNextWakeup(delayed, deadline);
    }

    @JNI
    private static native void onWakeupNative(boolean immediate);

    @JNI
    private static native void postImmediateNativeMessageNative();

    private static final class InstanceHolder {

        private static final MessageLoopController INSTANCE = new MessageLoopController();
    }

    private MessageLoopController() {

    }

}
