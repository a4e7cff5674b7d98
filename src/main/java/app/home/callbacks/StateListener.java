/*
 * Callback pair with no arguments, one for hidden and one for shown.
 */
package app.home.callbacks;

public interface StateListener {
    void onHidden();
    void onShown();
}
