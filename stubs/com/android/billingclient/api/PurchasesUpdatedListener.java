// Stand-in for Play Billing's PurchasesUpdatedListener: told how a purchase flow ended.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    /**
     * Takes only the result; Play Billing's listener is also given the list of purchases.
     */
    void onPurchasesUpdated(BillingResult billingResult);
}
