/*
 * Callback that reports a success flag together with a message string.
 */
package app.home.callbacks;

public interface ResultListener {
    void onResult(boolean isSuccess, String message);
}
