package com.fenvoro.crashReport;

import unnamed.CrashHandler;

/**
 * Every call is forwarded to the native method; init does no work in Java.
 */
class CranberryCrashHandler extends CrashHandler {
    public CranberryCrashHandler() {
    }

    private native void ich(String str);

    @Override
    public final void init(String str) {
        ich(str);
    }
}
