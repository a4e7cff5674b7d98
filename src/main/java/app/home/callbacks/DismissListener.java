/*
 * onDismiss has an empty default, so implementers need only supply onStateChanged.
 */
package app.home.callbacks;

public interface DismissListener {
    default void onDismiss() {
    }
    void onStateChanged(boolean state);
}
