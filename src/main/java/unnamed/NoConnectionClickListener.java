/*
 * Starts the wireless settings screen from the target's activity. When no activity handles that
 * intent, the exception is swallowed and the tap has no effect.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.fenvoro.singletab.SingleTabMainView;

/**
 * A tap on the connection notice opens the system's network settings.
 */
public final class NoConnectionClickListener implements View.OnClickListener {
    public final SingleTabMainView target;

    public NoConnectionClickListener(SingleTabMainView target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        try {
            target.activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (ActivityNotFoundException e) {
        }
    }
}
