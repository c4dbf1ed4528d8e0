/*
 * Turns a purchase history response into a BillingManager.Result built from the result's a and b
 * fields and hands it, with the stored requestId, to the manager's sink cast to ResultHandler. The
 * record list is passed on only when the result counts as success; otherwise null goes in its
 * place.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public final class PurchaseHistoryListener implements PurchaseHistoryCallback {

  public final BillingManager controller;

  public final long requestId;

  public PurchaseHistoryListener(BillingManager controller, long requestId) {
    super();
    this.controller = controller;
    this.requestId = requestId;
  }

  @Override
  public final void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list) {
    BillingManager controller = this.controller;
    BillingManager.Result key = new BillingManager.Result(result.a, result.b);
    boolean successful = key.isSuccess();
    long requestId = this.requestId;
    if (!successful) {
      ((ResultHandler) controller.sink).deliver(key, null, requestId);
    }
    else {
      // Throws NullPointerException if a successful response comes with a null list.
      list.size();
      ((ResultHandler) controller.sink).deliver(key, list, requestId);
    }
  }
}
