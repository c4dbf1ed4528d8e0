/*
 * Reads each broadcast's eventName extra and calls at most one listener method; an unknown or
 * missing name calls none. A missing downloadId becomes -1, missing sizes become 0, and a missing
 * state code becomes 0 before DownloadState.fromCode maps it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

/**
 * Receives the download service's "PuffinDownloadServiceUpdate" broadcasts and hands each event
 * ("didUpdate", "willRemove", "willResumeInterrupted") to its listener.
 */
public final class UpdateReceiver extends BroadcastReceiver {
    public final UpdateListener listener;

    public interface UpdateListener {
        void onDownloadRemoved(long id);

        void onDownloadUpdated(long id, long currentSize, long totalSize, DownloadState state);

        void onDownloadAdded(long id, PuffinDownloadRequest request);
    }

    public UpdateReceiver(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String eventName = intent.getStringExtra("eventName");
        long id = intent.getLongExtra("downloadId", -1);
        // Comparing from the constant side means a null eventName matches no branch instead of
        // throwing.
        if ("didUpdate".equals(eventName)) {
            listener.onDownloadUpdated(id, intent.getLongExtra("currentSize", 0),
                    intent.getLongExtra("totalSize", 0),
                    DownloadState.fromCode(intent.getIntExtra("state", 0)));
        } else if ("willRemove".equals(eventName)) {
            listener.onDownloadRemoved(id);
        } else if ("willResumeInterrupted".equals(eventName)) {
            // A resumed interrupted download is reported as added, with the request taken from the
            // parcelable extra; without that extra the listener gets null.
            listener.onDownloadAdded(id, (PuffinDownloadRequest) intent.getParcelableExtra("request"));
        }
    }
}
