/*
 * Five callbacks without arguments, one for each page state change.
 */
package unnamed;

/**
 * The page's state changes a controller is told of.
 */
public interface PageStateListener {
    void onPageShown();

    void onRequestFocus();

    void onPageReady();

    void onCloseWindow();

    void onPageHidden();
}
