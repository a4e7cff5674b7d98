/*
 * Builds DataStream values: asStream forwards an existing stream to StreamOperatorsImpl, while
 * stream hands a block that takes an emitter to StreamBuilderImpl; no state is kept here.
 */
package coroutines.core.stream;

import runtime.Unit;
import runtime.coroutine.Continuation;
import runtime.function.types.Function2;

public final class StreamsKt {
    public static final <T> DataStream<T> asStream(DataStream<? extends T> dataStream) {
        return StreamOperatorsImpl.asStream(dataStream);
    }

    public static final <T> DataStream<T> stream(Function2<? super StreamEmitter<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return StreamBuilderImpl.stream(function2);
    }
}
