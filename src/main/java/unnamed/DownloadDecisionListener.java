/*
 * Acts as both the click listener and the cancel listener of the download prompt. It holds what
 * either answer needs: the holder's download manager, the file, the activity and the page.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The user's answer to the download prompt: yes starts the download; Cancel or Back tells the
 * engine the download is cancelled.
 */
public final class DownloadDecisionListener implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener {
    public final DownloadHolder holder;
    public final CloudFile file;
    public final Activity activity;
    public final PuffinPage page;

    public DownloadDecisionListener(DownloadHolder holder, CloudFile file, Activity activity,
            PuffinPage page) {
        this.holder = holder;
        this.file = file;
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the positive button starts a download; the negative button, or any other button id,
        // takes the same path as Back.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            holder.downloadManager.startDownload(file, page, activity);
        } else {
            onCancel(dialog);
        }
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // The cancel reply runs at once on the calling thread, with 0 and a request keyed by the
        // file's id; the button and Back both end here.
        new CallbackRunnable(0, new RemoteDialogHandler(new RemoteDialog.Request(file.fileId), page)).run();
    }
}
