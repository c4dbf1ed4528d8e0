/*
 * Only builds the dialog; the caller shows it. The two buttons and cancelling each call one answer
 * method on the same page, so every way out through them gives the engine an answer.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

/**
 * A page's "leave this page?" question before it unloads. Leave (Reload when the page is being
 * reloaded) answers the engine with ab(); Cancel and Back stay with ac(). stopPageLoading is kept
 * as the engine gave it; the engine itself stops the load it asked about when the answer is ac().
 */
public final class BeforeUnloadDialogBuilder extends AlertDialog.Builder {
    public final PuffinPage page;
    public final boolean isReload;
    public final boolean stopPageLoading;

    /**
     * page is final so the anonymous listeners below can capture it.
     */
    public BeforeUnloadDialogBuilder(Context context, final PuffinPage page, String msg,
            boolean isReload, boolean stopPageLoading) {
        super(context);
        this.page = page;
        this.isReload = isReload;
        this.stopPageLoading = stopPageLoading;
        // Only a reload gets a title; a leave prompt shows just the message.
        if (isReload) {
            setTitle(R.string.reload_the_page);
        }
        setMessage(msg);
        setPositiveButton(isReload ? R.string.reload : R.string.leave,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        page.ab();
                    }
                });
        setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.ac();
            }
        });
        // Without this listener, closing by the back key would leave the page with no answer.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page.ac();
            }
        });
    }
}
