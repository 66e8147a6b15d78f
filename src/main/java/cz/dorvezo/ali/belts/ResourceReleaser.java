/*
 * Releases a resource of any of several unrelated types by picking the matching close, shutdown,
 * recycle or release call. release tests the types in order and uses the first match. Anything
 * else goes to rejectUnknown. Every failure, including checked exceptions from close, is rethrown
 * unchecked through sneakyThrow, so callers need no throws clause.
 */
package cz.dorvezo.ali.belts;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceReleaser {

    public static void release(Object resource) {
        try {
            // Null matches no branch and ends in rejectUnknown's IllegalArgumentException.
            if (resource instanceof AutoCloseable autoCloseable) {
                autoCloseable.close();
            }
            else if (resource instanceof ExecutorService executorService) {
                shutdownAndAwait(executorService);
            }
            else if (resource instanceof TypedArray typedArray) {
                typedArray.recycle();
            }
            else if (resource instanceof MediaMetadataRetriever mediaMetadataRetriever) {
                mediaMetadataRetriever.release();
            }
            else if (resource instanceof MediaDrm mediaDrm) {
                mediaDrm.release();
            }
            else {
                rejectUnknown(resource);
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Blocks until the executor has terminated, leaving the shared common pool and already
     * terminated executors alone. The first interrupt escalates to shutdownNow and the wait
     * continues; the interrupt flag is restored only after termination.
     */
    public static void shutdownAndAwait(ExecutorService executorService) {
        boolean interrupted = false;
        if (!executorService.isTerminated() && executorService != ForkJoinPool.commonPool()) {
            executorService.shutdown();
            do {
                try {
                    // Waits in one-day slices; the loop exits only once termination is confirmed.
                    if (executorService.awaitTermination(1L, TimeUnit.DAYS)) {
                        break;
                    }
                }
                catch (InterruptedException interruptedException) {
                    if (!interrupted) {
                        executorService.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            while (true);
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public static void rejectUnknown(Object resource) {
        // Unsupported resource type.
        throw new IllegalArgumentException();
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable leaves unchecked. The RuntimeException return
        // type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
