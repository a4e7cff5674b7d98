/*
 * Callback pair with no arguments: onNext for forward, onPrevious for back.
 */
package app.home.callbacks;

public interface NavigationListener {
    void onNext();
    void onPrevious();
}
