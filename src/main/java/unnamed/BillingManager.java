/*
 * Starts the billing connection as soon as the manager is built and records whether that
 * connection is up. A successful setup calls sink.onBillingClientSetupFinished with the timestamp
 * given to startServiceConnection, and the listener carries that same timestamp into the details
 * and purchase queries. serviceConnected is the only connection state kept. A disconnect clears
 * it, and a later startServiceConnection call is what can set it again.
 */
package unnamed;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.fenvoro.lemonade.LemonUtilities;

import java.util.HashMap;

/**
 * Holds the billing client and its connection. Once connected, the listener is told, and the
 * check that asked for the connection (its timestamp) goes on. Product details found by a query
 * are kept by product id; purchase history answers go to sink.
 */
public final class BillingManager {
    public boolean serviceConnected = false;
    public final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    public final BillingClientImpl billingClient;
    public final BillingUpdatesListener sink;

    public BillingManager(BillingUpdatesListener listener) {
        sink = listener;
        billingClient = new BillingClientImpl(LemonUtilities.context, listener);
        // The first connection passes 0 as its timestamp.
        startServiceConnection(0L);
    }

    public final void startServiceConnection(final long timestamp) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a result whose a is 0 marks the connection as up and goes on to the check;
                // any other value leaves serviceConnected false and the listener is not told.
                serviceConnected = billingResult.a == 0;
                if (serviceConnected) {
                    sink.onBillingClientSetupFinished(timestamp);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                serviceConnected = false;
            }
        });
    }

    /**
     * A billing answer: code 0 is success.
     */
    public static final class Result {
        public final int responseCode;
        public final String debugMessage;

        public Result(int responseCode, String debugMessage) {
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
        }

        public final boolean isSuccess() {
            return responseCode == 0;
        }
    }
}
