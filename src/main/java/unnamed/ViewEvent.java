/*
 * Immutable event carrying one EditText reference, fixed at construction.
 */
package unnamed;

import android.widget.EditText;

/**
 * Hands a plugin view (PepperObjectView) the text control it places at the engine's caret rect.
 */
public final class ViewEvent {
    public final EditText textControl;

    public ViewEvent(EditText newTextControl) {
        textControl = newTextControl;
    }
}
