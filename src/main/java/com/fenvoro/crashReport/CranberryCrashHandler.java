package com.fenvoro.crashReport;

import unnamed.CrashHandler;

/**
 * Every call is forwarded to the native method; install does no work in Java.
 */
class CranberryCrashHandler extends CrashHandler {
    public CranberryCrashHandler() {
    }

    private native void ich(String str);

    @Override
    public final void install(String str) {
        ich(str);
    }
}
