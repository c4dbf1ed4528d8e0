package com.fenvoro.crashReport;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;

import java.util.ArrayList;

import unnamed.CrashHandler;

public final class CrashReporter {
    public final CrashHandler crashHandler;

    /**
     * Holder idiom: the JVM creates the single reporter on first access to this class, lazily and
     * exactly once.
     */
    public static final class InstanceHolder {
        public static final CrashReporter mInstance = new CrashReporter();
    }

    public CrashReporter() {
        // Reading the field makes sure LemonUtilities is initialized first.
        ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
        this.crashHandler = new CranberryCrashHandler();
    }
}
