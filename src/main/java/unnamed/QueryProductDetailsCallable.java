/*
 * call runs the store query on whichever thread executes it and ends by posting one reply to
 * client.h, so the callback runs there and not on the worker. The result starts blank and is
 * filled from the returned bundle. Any exception swaps in the preset f.i result and clears the
 * partial list.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the store for the details of the products in the params, reads them from its DETAILS_LIST
 * and hands them to the callback on the client's handler.
 */
public final class QueryProductDetailsCallable implements Callable<Object> {
    public final BillingClientImpl client;
    public final QueryProductDetailsParams params;
    public final ProductDetailsCallback callback;

    public QueryProductDetailsCallable(BillingClientImpl client, QueryProductDetailsParams params,
            ProductDetailsCallback callback) {
        this.client = client;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final Object call() {
        // The first product's type is used for the whole query, so every product in the params
        // must share it. An empty product list throws here, outside the try, and no reply is
        // posted.
        String productType = params.a.get(0).b;
        ArrayList<String> productIds = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.a) {
            productIds.add(product.a);
        }
        final ArrayList<ProductDetails> detailsList = new ArrayList<>();
        BillingResult result = new BillingResult();
        try {
            Bundle bundle = client.getProductDetails(productType, productIds);
            // The code and message are read from the bundle before any check, so a failing code
            // still reaches the callback with its message.
            result.a = BillingLog.getResponseCode("BillingClient", bundle);
            result.b = BillingLog.getDebugMessage("BillingClient", bundle);
            if (result.a == 0) {
                List<String> details = bundle.getStringArrayList("DETAILS_LIST");
                // A success code with no DETAILS_LIST becomes code 4 with an unavailable message,
                // and the list stays empty.
                if (details == null) {
                    result.a = 4;
                    result.b = "Item is unavailable for purchase.";
                } else {
                    for (String json : details) {
                        // Each entry is a JSON string turned into one ProductDetails. Any
                        // exception from the query or from this step lands in the catch below.
                        detailsList.add(new ProductDetails(json));
                    }
                }
            }
        } catch (Exception e) {
            BillingLog.warnWithThrowable("BillingClient", "queryProductDetailsAsync got a remote exception", e);
            result = com.android.billingclient.api.f.i;
            // Clearing drops the details built before the failure, so the callback never gets a
            // partial list together with the preset error.
            detailsList.clear();
        }
        // The lambda needs an effectively final copy, because result may be reassigned in the
        // catch.
        final BillingResult finalResult = result;
        client.h.post(() -> callback.onProductDetailsResponse(finalResult, detailsList));
        return null;
    }
}
