/*
 * Callback with one no-argument method, onComplete, and no data.
 */
package app.home.callbacks;

public interface CompleteListener {
    void onComplete();
}
