/*
 * Event telling listeners whether the camera buttons should be shown (visible is true) or hidden.
 */
package unnamed;

/**
 * Posted when the camera buttons are to be shown or hidden.
 */
public final class CameraButtonsEvent {
    public final boolean visible;

    public CameraButtonsEvent(boolean visible) {
        this.visible = visible;
    }
}
