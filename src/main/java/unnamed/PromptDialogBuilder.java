/*
 * All setup happens in the constructor, so the caller only creates and shows the dialog. Whether a
 * text field exists is decided once and kept in input. The OK handler reads that field at click
 * time, so the text sent is whatever it holds when OK is pressed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

/**
 * A page's JavaScript prompt, and the repost-form question (not a JavaScript dialog, no default
 * value: no text field). OK answers the engine with ak(text), the field's text or "" without a
 * field; Cancel and Back answer ai().
 */
public final class PromptDialogBuilder extends AlertDialog.Builder {
    public final PuffinPage page;
    public final boolean isJavaScriptModal;
    public final EditText input;

    public PromptDialogBuilder(Context context, final PuffinPage page, String url, String title,
            String msg, boolean isJavaScriptModal, String defaultValue) {
        super(context);
        this.page = page;
        this.isJavaScriptModal = isJavaScriptModal;
        // A null or empty title falls back to the page url.
        setTitle(TextUtils.isEmpty(title) ? url : title);
        setMessage(msg);
        // A JavaScript modal always gets a field, even without a default, and so does any dialog
        // with a non-null default. Only a non-JavaScript dialog with a null default goes without
        // one.
        if (isJavaScriptModal || defaultValue != null) {
            input = new EditText(context);
            input.setSingleLine(true);
            // The default text is preselected so typing replaces it; an empty default still
            // creates the field.
            if (defaultValue != null) {
                input.setText(defaultValue);
                input.selectAll();
            }
            setView(input);
        } else {
            // input is final, so both branches must assign it. Null here is exactly what the OK
            // handler checks for.
            input = null;
        }
        setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.ak(input != null ? input.getText().toString() : "");
            }
        });
        setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                page.ai();
            }
        });
        // Back and touching outside cancel the dialog instead of clicking a button, so this
        // listener covers those routes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                page.ai();
            }
        });
    }
}
