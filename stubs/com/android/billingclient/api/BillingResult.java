// Stand-in for Play Billing's BillingResult: a response code (a) and a debug message (b).
package com.android.billingclient.api;

/**
 * Both fields are public and writable here; Play Billing exposes them through getters and a
 * builder.
 */
public final class BillingResult {
    public int a;
    public String b = "";

    @Override
    public String toString() {
        return "Response Code: " + a + ", Debug Message: " + b;
    }
}
