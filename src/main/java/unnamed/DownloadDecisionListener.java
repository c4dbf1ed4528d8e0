package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * The user's answer to the download prompt: yes starts the download, no leaves it.
 */
public final class DownloadDecisionListener implements DialogInterface.OnClickListener {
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
        if (which == DialogInterface.BUTTON_POSITIVE) {
            holder.dispatcher.startDownload(file, page, activity);
        }
    }
}
