/*
 * Returns single-element iterators that hold the Android coroutine exception pre-handler and main
 * dispatcher factory, built directly without a lookup step. A failure while building either one is
 * rethrown as ServiceConfigurationError.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Service loader replacements that hand out the Android implementations directly.
public final class ServiceLoaders {
    /**
     * The raw Iterator yields exactly one element, a new AndroidExceptionPreHandler, on each call.
     */
    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable error) {
            // Wrapping keeps the error type callers of a service lookup expect; the message is
            // copied from the cause and may be null.
            throw new ServiceConfigurationError(error.getMessage(), error);
        }
    }

    /**
     * Same pattern, yielding one AndroidDispatcherFactory.
     */
    public static Iterator dispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable error) {
            throw new ServiceConfigurationError(error.getMessage(), error);
        }
    }
}
