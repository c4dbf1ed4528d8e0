/*
 * Holds one upgrade prompt for an activity and notifies the listener on the UI thread once
 * setOnChangedListener attaches it.
 */
package unnamed;

import com.fenvoro.app.PuffinActivity;

/**
 * An upgrade the engine asked for (required, or suggested when suggested is true) on an activity.
 * Once a listener is set it is told, on the activity's thread, that the upgrade is due.
 */
public final class UpgradeCheck {
    public final PuffinActivity activity;
    public final String url;
    public final boolean suggested;
    public OnChangedListener listener;

    public UpgradeCheck(PuffinActivity activity, String url, boolean suggested) {
        this.activity = activity;
        this.url = url;
        this.suggested = suggested;
    }

    public final void setOnChangedListener(final OnChangedListener listener) {
        this.listener = listener;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted task runs: if a newer listener replaced this one, or the
                // activity is finishing, nothing fires. Called on the UI thread itself,
                // runOnUiThread runs the task at once.
                if (UpgradeCheck.this.listener == listener && !activity.isFinishing()) {
                    listener.onUpgradeRequired();
                }
            }
        });
    }

    public interface OnChangedListener {
        void onUpgradeRequired();

        void onClosed();
    }
}
