/*
 * A started service with no work of its own; it lives until stopped and ends itself when its task
 * is removed.
 */
package com.fenvoro.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started once an activity of the app is resumed and stopped at the app's last-chance
 * finalization (AppLifecycleManager). When the user removes the app's task from the recent tasks
 * it stops itself; the activities' own stop then suspends the engine connection.
 */
public class TaskRemovalMonitorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused: onBind returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so a killed process doesn't bring the service back on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
