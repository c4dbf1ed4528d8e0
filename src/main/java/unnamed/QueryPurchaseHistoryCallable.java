/*
 * Runs as a Callable and fetches the history bundle through client.getPurchaseHistory. It copies
 * the bundle's response code into a and its debug message into b of a fresh BillingResult. When a
 * is 0, it pairs each purchase JSON with the signature at the same index. Any exception replaces
 * the whole result with f.i. The answer is always handed to client.h.post instead of calling the
 * listener directly, and call itself always returns null.
 */
package unnamed;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the store for the purchase history of a product type, reads the records and their
 * signatures, and hands them to the listener on the client's handler (null list on failure).
 */
public final class QueryPurchaseHistoryCallable implements Callable<Object> {
    public final BillingClientImpl client;
    public final String productType;
    public final PurchaseHistoryCallback listener;

    public QueryPurchaseHistoryCallable(BillingClientImpl client, String productType,
            PurchaseHistoryCallback listener) {
        this.client = client;
        this.productType = productType;
        this.listener = listener;
    }

    @Override
    public final Object call() {
        BillingResult result = new BillingResult();
        ArrayList<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            Bundle bundle = client.getPurchaseHistory(productType);
            result.a = BillingLog.getResponseCode("BillingClient", bundle);
            result.b = BillingLog.getDebugMessage("BillingClient", bundle);
            if (result.a == 0) {
                List<String> jsons = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Records are built by index, so both lists must exist and have equal sizes.
                // Otherwise a becomes 6 with this message and no record is made.
                if (jsons == null || signatures == null || jsons.size() != signatures.size()) {
                    result.a = 6;
                    result.b = "Bundle returned from getPurchaseHistory contains null or mismatched lists.";
                } else {
                    for (int i = 0; i < jsons.size(); i++) {
                        records.add(new PurchaseHistoryRecord(jsons.get(i), signatures.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            BillingLog.warnWithThrowable("BillingClient", "Got exception trying to get purchase history", e);
            result = com.android.billingclient.api.f.i;
        }
        final BillingResult finalResult = result;
        // Records go out only while a is still 0. A bundle error, a list mismatch or an exception
        // all give the listener null, never a partial list.
        final List<PurchaseHistoryRecord> finalRecords = result.a == 0 ? records : null;
        client.h.post(() -> listener.onPurchaseHistoryResponse(finalResult, finalRecords));
        return null;
    }
}
