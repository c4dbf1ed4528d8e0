/*
 * A thin wrapper over PreferenceManager.getDefaultSharedPreferences, so callers passing any
 * context of the app get the same default preferences file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings screen's store: the app's default preferences, which BrowserClient reads and whose
 * changes PuffinActivityMonitor hands to the engine.
 */
public final class SettingsPreferences {
    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
