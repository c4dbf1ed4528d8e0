/*
 * Two yes-or-no queries, one for each control view the host may hold.
 */
package unnamed;

/**
 * A view that can hold the mouse pad and the gamepad.
 */
public interface InputControlHost {
    boolean hasMousePadView();

    boolean hasGamepadView();
}
