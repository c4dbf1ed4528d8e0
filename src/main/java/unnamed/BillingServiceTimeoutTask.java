/*
 * When run, treats its connection as a BillingConnection, sets the client's state to 0, clears
 * pending, logs an event built from f.j and reports f.j through notifyError.
 */
package unnamed;

import android.content.ServiceConnection;

public final class BillingServiceTimeoutTask implements Runnable {

  public final ServiceConnection connection;

  public BillingServiceTimeoutTask(ServiceConnection connection) {
    super();
    this.connection = connection;
  }

  @Override
  public final void run() {
      // The cast throws ClassCastException for any other ServiceConnection.
      BillingConnection billingConnection = (BillingConnection) this.connection;
      billingConnection.client.state = 0;
      billingConnection.client.pending = null;
      billingConnection.client.k.log(BillingLogEvents.build(24, 6, com.android.billingclient.api.f.j));
      billingConnection.notifyError(com.android.billingclient.api.f.j);
  }
}
