/*
 * Receives connectivity broadcasts while AppLifecycleManager has it registered and calls
 * Reachability.rc() on each one.
 */
package com.fenvoro.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.lemonade.Reachability;

public final class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Reachability.rc();
    }
}
