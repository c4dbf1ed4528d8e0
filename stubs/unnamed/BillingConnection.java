// Stand-in for Play Billing's billing-service connection: binds the service for a client and reports the setup outcome.
package unnamed;

import android.content.ServiceConnection;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public abstract class BillingConnection implements ServiceConnection {
    public final BillingClientImpl client;
    public final BillingClientStateListener listener;

    public BillingConnection(BillingClientImpl client, BillingClientStateListener listener) {
        this.client = client;
        this.listener = listener;
    }

    public void notifyError(BillingResult result) {
        listener.onBillingSetupFinished(result);
    }
}
