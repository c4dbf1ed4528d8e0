// Stand-in for Chromium's ApplicationStatus: holds the application it was initialised with.
package org.chromium.base;

import android.app.Application;

public class ApplicationStatus {
    private static Application sApplication;

    public static void initialize(Application application) {
        // Only stored; Chromium's initialize also starts tracking the states of activities.
        sApplication = application;
    }
}
