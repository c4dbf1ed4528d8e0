// Stand-in for Play Billing's table of fixed BillingResults (obfuscated name f).
package com.android.billingclient.api;

public final class f {
    /** Play Billing response codes. */
    static final int OK = 0, USER_CANCELED = 1, ERROR = 6, SERVICE_DISCONNECTED = -1,
            FEATURE_NOT_SUPPORTED = -2, SERVICE_TIMEOUT = -3, DEVELOPER_ERROR = 5;

    public static final BillingResult e = result(FEATURE_NOT_SUPPORTED, "Client does not support extra params.");
    public static final BillingResult h = result(OK, "");
    public static final BillingResult i = result(SERVICE_DISCONNECTED, "Service connection is disconnected.");
    public static final BillingResult j = result(SERVICE_TIMEOUT, "Timeout communicating with service.");
    public static final BillingResult k = result(FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");
    public static final BillingResult m = result(FEATURE_NOT_SUPPORTED, "Client does not support multi-item purchases.");
    public static final BillingResult n = result(FEATURE_NOT_SUPPORTED, "Client does not support offer_id_token.");
    public static final BillingResult o = result(FEATURE_NOT_SUPPORTED, "Client does not support ProductDetails.");

    static BillingResult result(int code, String message) {
        BillingResult billingResult = new BillingResult();
        billingResult.a = code;
        billingResult.b = message;
        return billingResult;
    }
}
