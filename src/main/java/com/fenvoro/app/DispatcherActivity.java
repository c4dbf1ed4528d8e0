/*
 * Does no work of its own: it is created, then finishes at once and shows nothing.
 */
package com.fenvoro.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives "<package>.SHOW_TAB" intents from the app's notifications. The activity monitor handles
 * the intent while this activity is created (AppLifecycleManager.handleDispatcher); it then closes.
 */
public class DispatcherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish comes after super.onCreate, which Android requires of every activity.
        finish();
    }
}
