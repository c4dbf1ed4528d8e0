/*
 * Configures the builder entirely in its constructor: title, message, an OK button and a cancel
 * listener. Both the button and the listener call aa on the captured page, so the page gets one
 * reply whichever way the user closes the dialog. The caller only has to create and show the
 * dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

/**
 * A page's JavaScript alert. OK and Back both answer the engine with aa(). The title is the one the
 * engine gives, else the page's url. cancelFirst is kept for the caller: an alert has no Cancel.
 */
public final class PageAlertDialogBuilder extends AlertDialog.Builder {
    public final PuffinPage page;
    public final boolean cancelFirst;

    public PageAlertDialogBuilder(Context context, final PuffinPage page, String url, String title,
            String msg, boolean cancelFirst) {
        super(context);
        this.page = page;
        this.cancelFirst = cancelFirst;
        // A null or empty title is replaced by the url, so the dialog always shows some heading.
        setTitle(TextUtils.isEmpty(title) ? url : title);
        setMessage(msg);
        setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.aa();
            }
        });
        // Back and touching outside cancel the dialog instead of clicking a button, so this
        // listener is the only reply path in those cases.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page.aa();
            }
        });
    }
}
