/*
 * An upload overlay whose message names the current activity. The caller updates the bar through
 * setProgress and may register a cancel listener, which the cancel link's handler invokes.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.puffinCloudPhone.R;

/**
 * Upload overlay that names the current activity, shows the upload's progress and offers a cancel
 * link.
 */
public final class UploadProgressView extends FrameLayout {
    /**
     * CancelClickHandler reads this on every click, so replacing it later takes effect
     * immediately.
     */
    public CancelListener cancelListener = null;

    public interface CancelListener {
        void onCancel();
    }
    
    public UploadProgressView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.upload_progress_view, this);
        ((TextView) findViewById(R.id.upload_message)).setText(activity.getString(R.string.upload_message, LemonUtilities.getActivityName()));
        ((TextView) findViewById(R.id.upload_cancel)).setOnClickListener(new CancelClickHandler(this));
    }

    public void setOnCancelListener(CancelListener uploadCancelListener) {
        cancelListener = uploadCancelListener;
    }

    public void setProgress(int progress) {
        ((ProgressBar) findViewById(R.id.upload_progress)).setProgress(progress);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        // Consuming every touch keeps taps from reaching the views under the overlay.
        return true;
    }
}
