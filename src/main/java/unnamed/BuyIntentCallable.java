/*
 * Wraps one buy-intent request as a Callable, so it can run on an executor and its Bundle can be
 * collected from the Future. The API version is fixed at 3 and the extras are always null;
 * productId and productType are passed through unchanged.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;

import java.util.concurrent.Callable;

/**
 * Asks the store for the buy intent of a product, with no extra parameters (API version 3).
 */
public final class BuyIntentCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final String productId;
    public final String productType;

    public BuyIntentCallable(BillingClientImpl client, String productId, String productType) {
        this.client = client;
        this.productId = productId;
        this.productType = productType;
    }

    @Override
    public final Bundle call() {
        return client.getBuyIntent(3, productId, productType, null);
    }
}
