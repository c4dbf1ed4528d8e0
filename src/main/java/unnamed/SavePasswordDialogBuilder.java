/*
 * Builds an alert where each of the three exits (yes, no, cancel) calls
 * nativeRespondAskSavePassword once, on the request's page with its requestId.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Asks whether to save the password just entered on the page. Yes answers the engine's request
 * with 1, No and Back with 0.
 */
public final class SavePasswordDialogBuilder extends AlertDialog.Builder {
    public final PuffinPage.PasswordSaveRequest request;

    public SavePasswordDialogBuilder(Context context, final PuffinPage.PasswordSaveRequest request) {
        super(context);
        this.request = request;
        // The message is fixed English text, while the buttons use the platform's localized yes
        // and no strings.
        setMessage("Save password for this site?");
        setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.page.nativeRespondAskSavePassword(request.requestId, 1);
            }
        });
        setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.page.nativeRespondAskSavePassword(request.requestId, 0);
            }
        });
        // The cancel listener covers Back and any other cancel of the dialog. Those exits
        // therefore also answer 0, so the request never goes without a reply.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.page.nativeRespondAskSavePassword(request.requestId, 0);
            }
        });
    }
}
