/*
 * Runs once a purchase history query has waited too long: it logs an event built from f.j through
 * client.k, then calls the listener with that same f.j.
 */
package unnamed;

import com.android.billingclient.api.BillingClientImpl;

/**
 * Ends a purchase history query that took too long: the listener gets the timeout result and no
 * list.
 */
public final class QueryPurchaseHistoryTimeoutRunnable implements Runnable {
    public final BillingClientImpl client;
    public final PurchaseHistoryCallback listener;

    public QueryPurchaseHistoryTimeoutRunnable(BillingClientImpl client, PurchaseHistoryCallback listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public final void run() {
        client.k.log(BillingLogEvents.build(24, 11, com.android.billingclient.api.f.j));
        // The record list is null, the same as QueryPurchaseHistoryCallable passes for a failed
        // query.
        listener.onPurchaseHistoryResponse(com.android.billingclient.api.f.j, null);
    }
}
