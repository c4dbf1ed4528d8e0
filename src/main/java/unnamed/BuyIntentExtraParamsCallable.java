/*
 * Works like the plain buy-intent callable, but the caller chooses the API version and an extras
 * Bundle, and both go to getBuyIntent as given. All values are captured at construction, so the
 * request made when call runs is the one that was set up then. The call returns whatever Bundle
 * getBuyIntent gives back.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;

import java.util.concurrent.Callable;

/**
 * Asks the store for the buy intent of a product, with the extra parameters of the flow.
 */
public final class BuyIntentExtraParamsCallable implements Callable<Bundle> {
    public final BillingClientImpl client;
    public final int apiVersion;
    public final String productId;
    public final String productType;
    public final BillingFlowParams params;
    public final Bundle extraParams;

    public BuyIntentExtraParamsCallable(BillingClientImpl client, int apiVersion, String productId,
            String productType, BillingFlowParams params, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.productId = productId;
        this.productType = productType;
        this.params = params;
        this.extraParams = extraParams;
    }

    @Override
    public final Bundle call() {
        return client.getBuyIntent(apiVersion, productId, productType, extraParams);
    }
}
