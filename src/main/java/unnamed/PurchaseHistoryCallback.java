/*
 * A single-method callback that takes the BillingResult together with the list of history records.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * Receives the store's answer to a purchase history query: a null list when the query failed.
 */
public interface PurchaseHistoryCallback {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list);
}
