/*
 * Holds one CrashReporter, built on first access to Holder.INSTANCE through the holder idiom,
 * whose breakpadHandler is a CranberryCrashHandler that hands init straight to native code.
 */
package com.fenvoro.crashReport;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;

import java.util.ArrayList;

import unnamed.CrashHandler;

public final class CrashReporter {
    public final CrashHandler breakpadHandler;

    public static final class Holder {
        public static final CrashReporter INSTANCE = new CrashReporter();
    }

    public CrashReporter() {
        // Reading the field makes sure LemonUtilities is initialized first.
        ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
        this.breakpadHandler = new CranberryCrashHandler();
    }
}
