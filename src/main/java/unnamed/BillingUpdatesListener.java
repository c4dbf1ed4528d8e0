/*
 * Steps SubscriptionManager through a subscription check in a fixed order. Setup marks
 * readyFlags[0] and asks for product details, the details lead to the purchase query, and the
 * purchase answer either ends the check as unpaid or starts handing records to consumeNextPurchase
 * one at a time. One timestamp travels through every step. A failed details or purchase answer
 * stops the chain and only tells the delegate, if one is set, that the service is unavailable.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries billing answers into SubscriptionManager's check: set-up done, product details found,
 * purchase history received (each record is then sent to the engine for verification, and an
 * empty history is unpaid), and the end of a purchase flow.
 */
public final class BillingUpdatesListener implements PurchasesUpdatedListener, ResultHandler {
    public final SubscriptionManager manager;

    public BillingUpdatesListener(SubscriptionManager manager) {
        this.manager = manager;
    }

    public final void onBillingClientSetupFinished(long timestamp) {
        manager.readyFlags[0] = true;
        manager.querySubscriptionDetails(timestamp);
    }

    public final void onProductDetails(BillingResult result, List<ProductDetails> list, long timestamp) {
        // Any value other than 0 in result.a ends the check here, and the stored details list is
        // left as it was.
        if (result.a != 0) {
            if (SubscriptionManager.delegate != null) {
                SubscriptionManager.delegate.handleServiceUnavailable();
            }
            return;
        }
        manager.skuDetailsList = list;
        manager.queryPurchases(timestamp);
    }

    @Override
    public final void deliver(BillingManager.Result key, List<PurchaseHistoryRecord> list, long requestId) {
        if (!key.isSuccess()) {
            if (SubscriptionManager.delegate != null) {
                SubscriptionManager.delegate.handleServiceUnavailable();
            }
            return;
        }
        if (list.isEmpty()) {
            // Nothing to verify: no purchase, so unpaid.
            BrowserClient.instance.notifySubscriptionVerified(
                    LemonUtilities.context.getPackageName(), "DEACTIVATE_CLIENT", "DEACTIVATE_CLIENT");
            manager.handleCheckResult(false, null);
            // The check time is stamped after the result has been handled.
            manager.lastCheckTime = System.currentTimeMillis();
            return;
        }
        // Each record goes to the engine in turn; its answers come back as SubscriptionCheckEvents.
        manager.purchaseEvents = new ArrayList();
        // The history and index are reset together with the event list before consumeNextPurchase
        // runs, so a new answer starts from record 0 with no events left over from an earlier one.
        manager.purchaseHistory = list;
        manager.historyIndex = 0;
        manager.consumeNextPurchase();
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult) {
        // A completed purchase is checked at once; a cancelled or failed flow leaves things as
        // they are.
        if (billingResult.a == 0) {
            // The purchase query reuses connectedTimestamp, since this callback carries no
            // timestamp of its own.
            manager.queryPurchases(manager.connectedTimestamp);
        }
    }
}
