/*
 * onProductDetailsResponse receives the store's result. When result.a is 0, it stores each details
 * object in the billing manager's productDetailsMap under details.c. In every case it forwards the
 * result, the list and the stored timestamp to the manager's sink.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Receives the product details of a subscription check's query: keeps each product by id in the
 * billing manager and hands the list on to the check.
 */
public final class ProductDetailsCallback {
    public final BillingManager billingManager;
    public final List<String> productIds;
    public final long timestamp;

    public ProductDetailsCallback(BillingManager billingManager, List<String> productIds, long timestamp) {
        this.billingManager = billingManager;
        this.productIds = productIds;
        this.timestamp = timestamp;
    }

    public final void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
        // For any other value the map is left as it was. productIds is not consulted here.
        if (result.a == 0) {
            for (ProductDetails details : list) {
                billingManager.productDetailsMap.put(details.c, details);
            }
        }
        billingManager.sink.onProductDetails(result, list, timestamp);
    }
}
