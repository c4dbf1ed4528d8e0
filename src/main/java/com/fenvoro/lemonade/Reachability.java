/*
 * Holds one static native method, rc, with no Java body and no state.
 */
package com.fenvoro.lemonade;

/**
 * Tells the engine that the network's reachability may have changed; the engine then asks
 * LemonUtilities.isNetworkReachable().
 */
public final class Reachability {
    public static native void rc();
}
