/*
 * Static job and cancellation helpers that forward unchanged to JobImpl: wrapping a Job as a
 * JobHandle, cancelling or checking the Job held in a CoroutineContext, and cancelling a Job
 * directly.
 */
package coroutines.core;

import java.util.concurrent.CancellationException;
import runtime.coroutine.CoroutineContext;

public final class JobKt {
    public static final JobHandle asHandle(Job job) {
        return JobImpl.asHandle(job);
    }

    /**
     * The extra int and Object are passed to JobImpl unread, as in the matching cancelCoroutine
     * overload.
     */
    public static JobHandle asHandle(Job job, int i, Object obj) {
        return JobImpl.asHandle(job, i, obj);
    }

    public static final void cancelCoroutine(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobImpl.cancelCoroutine(coroutineContext, cancellationException);
    }

    public static void cancelCoroutine(CoroutineContext coroutineContext, CancellationException cancellationException, int i, Object obj) {
        JobImpl.cancelCoroutine(coroutineContext, cancellationException, i, obj);
    }

    public static final void ensureActive(CoroutineContext coroutineContext) {
        JobImpl.ensureActive(coroutineContext);
    }

    public static final void cancelJob(Job job) {
        JobImpl.cancelJob(job);
    }
}
