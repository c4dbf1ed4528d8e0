/*
 * Builds the yes/no download prompt once, in the constructor, and shows it on demand; one listener
 * handles OK, Cancel and Back.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvoro.puffinCloudPhone.R;

/**
 * Asks whether the named file is to be downloaded.
 */
public final class DownloadPromptDialog {
    public final AlertDialog.Builder builder;

    public DownloadPromptDialog(Activity activity, String fileName,
            DownloadDecisionListener listener) {
        // One listener serves both buttons and cancellation, and tells them apart by the button
        // id.
        builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.start_downloading)
                .setMessage(fileName)
                .setPositiveButton(R.string.alert_dialog_ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(listener);
    }

    public final AlertDialog show() {
        // Each call makes and shows a new dialog from the same builder.
        return builder.show();
    }
}
