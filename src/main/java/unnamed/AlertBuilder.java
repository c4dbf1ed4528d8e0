/*
 * Adds nothing to AlertDialog.Builder; it only passes the context up to the superclass.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's dialog builder: Android's AlertDialog.Builder, whose show() gives the AlertDialog that
 * callers keep to cancel it later.
 */
public class AlertBuilder extends AlertDialog.Builder {
    public AlertBuilder(Context context) {
        super(context);
    }
}
