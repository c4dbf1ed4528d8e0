/*
 * Adds an activity monitor to LemonApplication's startup: the class named by the
 * activity_monitor_class string is built by reflection with this application as its Context and
 * registered for lifecycle callbacks.
 */
package com.fenvoro.app;

import android.app.Application;
import android.content.Context;

import com.fenvoro.puffinCloudPhone.R;

import java.lang.reflect.Constructor;

public class PuffinApplication extends LemonApplication {
    @Override
    public final void onCreate() {
        super.onCreate();

        // Any failure, such as a missing class or no constructor taking one Context, is printed
        // and startup goes on without a monitor.
        try {
            Constructor<?> constructor = Class.forName(getString(R.string.activity_monitor_class)).getConstructor(
                    Context.class);

            Application.ActivityLifecycleCallbacks activityMonitor = (Application.ActivityLifecycleCallbacks) constructor.newInstance(this);

            registerActivityLifecycleCallbacks(activityMonitor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
