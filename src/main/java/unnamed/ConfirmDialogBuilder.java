/*
 * Builds a confirm dialog whose title and text come from the page's request and which answers the
 * page on every ending. create is overridden to add the focus change, so both the builder's create
 * and its show, which goes through create, get that change.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

/**
 * A page's JavaScript confirm: OK answers the engine with ad(), Cancel and Back with ae(). With
 * cancelFirst the dialog opens with Cancel focused, so Enter cancels.
 */
public final class ConfirmDialogBuilder extends AlertDialog.Builder {
    public final PuffinPage page;
    public final boolean cancelFirst;

    public ConfirmDialogBuilder(Context context, final PuffinPage page, String url, String title,
            String msg, boolean cancelFirst) {
        super(context);
        this.page = page;
        this.cancelFirst = cancelFirst;
        // TextUtils.isEmpty also covers null, so a null or empty title shows the url instead.
        setTitle(TextUtils.isEmpty(title) ? url : title);
        setMessage(msg);
        setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.ad();
            }
        });
        setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.ae();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page.ae();
            }
        });
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // Without cancelFirst, the dialog keeps its default focus.
        if (cancelFirst) {
            // Focus is moved when the dialog is shown, because its buttons exist only then; asking
            // for them earlier gives null.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).requestFocus();
                }
            });
        }
        return dialog;
    }
}
