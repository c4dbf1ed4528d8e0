/*
 * Holds a Context for its lifetime and asks it for the input method system service each time,
 * casting the result to InputMethodManager.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class InputMethodManagerProvider {

    public final Context context;

    public InputMethodManagerProvider(Context context) {
        this.context = context;
    }

    public final InputMethodManager getInputMethodManager() {
        // The lookup is repeated on every call.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
