/*
 * An immutable event carrying the new mouse mode state, on or off.
 */
package unnamed;

/**
 * Posted when mouse mode is turned on or off.
 */
public final class MouseModeEvent {
    public final boolean enabled;

    public MouseModeEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
