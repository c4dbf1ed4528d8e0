/*
 * Serves a page's dialog requests. The file chooser path reaches into the activity's
 * UploadChooser, so context must be that activity.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.PuffinPage;

/**
 * Builds the dialogs a page asks for, on the activity of the tab controller that owns it. The web
 * dialogs are built by the page with the builders here and this context; the file chooser is the
 * activity's UploadChooser.
 */
public final class DialogFactory implements PuffinPage.DialogHost {
    public final Context context;

    public DialogFactory(Context context) {
        this.context = context;
    }

    /**
     * Hands the page's request to the activity's UploadChooser and returns its source picker. The
     * chooser sends one file, so multiple is not used.
     */
    public AlertDialog createFileChooserDialog(PuffinPage page, String type, boolean multiple) {
        // The cast needs context to be a PuffinActivity; any other context fails here with
        // ClassCastException.
        UploadChooser chooser = ((PuffinActivity) context).uploadHandler;
        // The request is stored on the chooser before the picker is built, so it holds the page
        // and type for whatever source the user picks; it replaces any earlier request.
        chooser.uploadRequest = new UploadRequest(page, type);
        // The picker is an inner class of the chooser, so it is created through this chooser
        // instance, and the dialog it builds also replaces the chooser's earlier one.
        chooser.dialog = chooser.new SourcePickerDialog((Activity) context, type).create();
        return chooser.dialog;
    }
}
