// Stand-in for Play Billing's BillingClientImpl, with the obfuscated members the app reads: it
// connects to the store stand-in (PlayStore), runs the store calls on a worker thread with a
// timeout, and reports purchase-flow results to the PurchasesUpdatedListener.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import unnamed.BillingLogger;

public final class BillingClientImpl {
    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, CLOSED = 3;

    /** The client that started the last purchase flow; ProxyBillingActivity reports to it. */
    static BillingClientImpl flowClient;

    /** Library version sent with each buy intent. */
    public final String g = "6.0.1";
    public final Handler h = new Handler(Looper.getMainLooper());
    public final Context j;
    public final BillingLogger k = new BillingLogger();
    /** Features the store supports, known once connected. */
    public boolean n, p, q, r, s, t, u, w;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    public int state = DISCONNECTED;
    /** The billing service a BillingConnection bound, until it is dropped (none with the store stand-in). */
    public Object pending;
    private ExecutorService executor;

    public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        j = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        purchasesUpdatedListener = listener;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (l()) {
            listener.onBillingSetupFinished(f.h);
            return;
        }
        if (state == CONNECTING) {
            listener.onBillingSetupFinished(
                    f.result(f.DEVELOPER_ERROR, "Client is already in the process of connecting to billing service."));
            return;
        }
        // A CLOSED client gets here too and reconnects; Play Billing answers a closed client with
        // a developer error, since it can't be reused.
        state = CONNECTING;
        // The store stand-in is always there and supports every feature the app asks about; the
        // connection completes on the main looper, as a service bind would.
        h.post(() -> {
            // No service is bound, unlike Play Billing, so onBillingServiceDisconnected is never
            // called from this class.
            n = p = q = r = s = t = u = true;
            w = false;
            state = CONNECTED;
            flowClient = this;
            listener.onBillingSetupFinished(f.h);
        });
    }

    public void endConnection() {
        // Play Billing also unbinds its service and unregisters its receivers; here only the state
        // and the worker pool change.
        state = CLOSED;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Ready: connected to the store. */
    public boolean l() {
        // Play Billing also requires a bound service here; in this class the state alone decides.
        return state == CONNECTED;
    }

    /** The handler for results of queries started on this thread. */
    public Handler m() {
        return Looper.myLooper() == null ? h : new Handler(Looper.myLooper());
    }

    /** Reports the result of a purchase flow. */
    public void o(BillingResult billingResult) {
        h.post(() -> purchasesUpdatedListener.onPurchasesUpdated(billingResult));
    }

    /** The result for a call that could not be started. */
    public BillingResult p() {
        return state == DISCONNECTED || state == CLOSED ? f.i : f.result(f.ERROR, "");
    }

    /**
     * Runs the call on the worker thread; when it has not finished after timeoutMs, it is
     * cancelled and onTimeout runs on the handler. Null when the call can't be started.
     */
    public <T> Future<T> s(Callable<T> callable, long timeoutMs, Runnable onTimeout, Handler handler) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        final Future<T> future;
        try {
            future = executor.submit(callable);
        } catch (RejectedExecutionException e) {
            return null;
        }
        handler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, (long) (timeoutMs * 0.95d));
        return future;
    }

    /* The store calls the buy-intent and query callables make. */

    public Bundle getBuyIntent(int apiVersion, String productId, String type, Bundle extraParams) {
        // apiVersion is not passed on, unlike Play Billing, which hands it to the billing service.
        return PlayStore.getBuyIntent(j.getPackageName(), productId, type, extraParams);
    }

    public Bundle getProductDetails(String type, List<String> productIds) {
        return PlayStore.getProductDetails(j.getPackageName(), type, productIds);
    }

    public Bundle getPurchaseHistory(String type) {
        return PlayStore.getPurchaseHistory(j.getPackageName(), type);
    }
}
