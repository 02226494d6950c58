package lib.core.ui.titlebar.listener;

/**
 * Told when the back button of a title bar is pressed; the screen decides what going back means.
 */
public interface BackStackListener {
    void onBackStack();
}
