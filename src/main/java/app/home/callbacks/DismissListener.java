package app.home.callbacks;

public interface DismissListener {
    void onDismiss();
    void onStateChanged(boolean state);
}
