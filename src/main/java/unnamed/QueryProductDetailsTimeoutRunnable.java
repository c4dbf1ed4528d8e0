/*
 * Runs once a product details query has waited too long: it logs an event built from f.j through
 * client.k, then completes the callback with that same f.j.
 */
package unnamed;

import com.android.billingclient.api.BillingClientImpl;

import java.util.ArrayList;

/**
 * Ends a product details query that took too long: the callback gets the timeout result and no
 * products.
 */
public final class QueryProductDetailsTimeoutRunnable implements Runnable {
    public final BillingClientImpl client;
    public final ProductDetailsCallback callback;

    public QueryProductDetailsTimeoutRunnable(BillingClientImpl client, ProductDetailsCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void run() {
        client.k.log(BillingLogEvents.build(24, 7, com.android.billingclient.api.f.j));
        // The list is new and empty, not null, so the callback can iterate it without a null
        // check.
        callback.onProductDetailsResponse(com.android.billingclient.api.f.j, new ArrayList<>());
    }
}
