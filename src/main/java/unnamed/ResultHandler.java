/*
 * Has one abstract method, so a lambda can implement it. deliver takes the key, then the records,
 * then the request id.
 */
package unnamed;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * Where a purchase history answer ends: the result, the records (null on failure), and the id of
 * the check that asked for them.
 */
public interface ResultHandler {
    void deliver(BillingManager.Result key, List<PurchaseHistoryRecord> list, long requestId);
}
