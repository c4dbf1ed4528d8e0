package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.fenvoro.puffinCloudPhone.R;

/**
 * Asks whether a file of the given MIME type is to be downloaded.
 */
public final class DownloadPromptDialog {
    public final AlertDialog.Builder builder;

    public DownloadPromptDialog(Activity activity, String mimeType,
            DownloadDecisionListener listener) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.start_downloading)
                .setMessage(mimeType)
                .setPositiveButton(R.string.alert_dialog_ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
    }

    public final AlertDialog show() {
        return builder.show();
    }
}
