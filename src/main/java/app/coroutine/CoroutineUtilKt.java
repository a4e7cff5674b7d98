/*
 * Static coroutine helpers with no state or logic of their own: creating and intercepting a
 * Continuation forward to CoroutineUtilImpl, while the suspended marker comes from the inherited
 * CoroutineUtilBase.
 */
package app.coroutine;

import runtime.Unit;
import runtime.coroutine.Continuation;
import runtime.function.types.Function2;

public final class CoroutineUtilKt extends CoroutineUtilBase {
    public static <R, T> Continuation<Unit> createCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> function2, R r, Continuation<? super T> continuation) {
        return CoroutineUtilImpl.createCoroutine(function2, r, continuation);
    }

    public static <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        return CoroutineUtilImpl.intercepted(continuation);
    }

    /**
     * Unlike the two methods above, this one goes to the base class, not to the Impl class.
     */
    public static Object getCoroutineSuspended() {
        return CoroutineUtilBase.getCoroutineSuspended();
    }
}
