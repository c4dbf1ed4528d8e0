/*
 * Immutable event carrying one keyboard-visibility flag that is fixed at construction.
 */
package unnamed;

/**
 * Posted when the soft keyboard is shown (true) or hidden (false).
 */
public final class ToggleEvent {
    public final boolean shown;

    public ToggleEvent(boolean shown) {
        this.shown = shown;
    }
}
