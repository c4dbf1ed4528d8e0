/*
 * onLayoutHeight is fed each new root view height. It keeps the running maximum as the full height
 * and posts a ToggleEvent on the activity's bus only when the shown or hidden state flips.
 */
package unnamed;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * Tells from the root view's height whether the soft keyboard is up: a height below three
 * quarters of the tallest one seen means the keyboard takes the rest.
 */
public final class KeyboardDetector {
    public final SingleTabActivity activity;
    public boolean keyboardShown;
    /**
     * While set, fullscreen does not hide the system bars.
     */
    public boolean paused;
    public int maxHeight;
    /**
     * The activity's event bus, on which keyboard changes are posted as ToggleEvent.
     */
    public final EventDispatcher eventBus;

    public KeyboardDetector(SingleTabActivity activity) {
        this.activity = activity;
        this.eventBus = EventDispatcher.getInstance(activity);
    }

    /**
     * For example, after a maximum of 2000, a height of 1400 is below 1500, so the keyboard counts
     * as shown. The activity parameter is not used.
     */
    public void onLayoutHeight(SingleTabActivity activity, int height) {
        if (height > maxHeight) {
            maxHeight = height;
        }
        // The maximum is raised first, so a height that sets a new maximum always reads as hidden.
        boolean shown = height < maxHeight * 3 / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            eventBus.post(new ToggleEvent(shown));
        }
    }
}
