/*
 * Callback that delivers a single boolean outcome through onResult.
 */
package app.home.callbacks;

public interface BooleanResultListener {
    void onResult(boolean result);
}
