/*
 * Static entry points for starting coroutines: async returns a Deferred, launch returns a Job, and
 * withContext runs a block under a given context. Every method passes its arguments unchanged to
 * BuildersImpl, so all scheduling and result behaviour lives there.
 */
package coroutines.core;

import runtime.Unit;
import runtime.coroutine.Continuation;
import runtime.coroutine.CoroutineContext;
import runtime.function.types.Function2;

public final class BuildersKt {
    public static final <T> Deferred<T> async(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2) {
        return BuildersImpl.async(scope, coroutineContext, coroutineStart, function2);
    }

    /**
     * Raw-typed overload that also takes an int and an Object and passes both straight to
     * BuildersImpl; nothing here reads them.
     */
    public static Deferred async(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int i, Object obj) {
        return BuildersImpl.async(scope, coroutineContext, coroutineStart, function2, i, obj);
    }

    public static final Job launch(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2<? super CoroutineScope, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return BuildersImpl.launch(scope, coroutineContext, coroutineStart, function2);
    }

    /**
     * Same pass-through as the raw async overload, but returns a Job instead of a Deferred.
     */
    public static Job launch(CoroutineScope scope, CoroutineContext coroutineContext, CoroutineStart coroutineStart, Function2 function2, int i, Object obj) {
        return BuildersImpl.launch(scope, coroutineContext, coroutineStart, function2, i, obj);
    }

    /**
     * Returns Object rather than T because it takes the caller's Continuation; the value is
     * whatever BuildersImpl.withContext hands back.
     */
    public static final <T> Object withContext(CoroutineContext coroutineContext, Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, Continuation<? super T> continuation) {
        return BuildersImpl.withContext(coroutineContext, function2, continuation);
    }
}
