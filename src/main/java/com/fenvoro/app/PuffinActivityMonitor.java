/*
 * Extends the app lifecycle manager with server settings, preference reloads and subscription
 * checks. The constructor registers the monitor with the EventDispatcher for its context and makes
 * it SubscriptionManager's delegate, so subscription events and callbacks reach it. init saves or
 * restores the server and web UI host in default preferences, sets the web UI base URL, and
 * registers a listener that reloads the browser client's settings on any preference change. When
 * the browser client connects, a subscription query starts once the check interval has passed, and
 * subscription events with some statuses show a subscription-required toast.
 */
package com.fenvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenvoro.lemonade.ClientDelegate;
import com.fenvoro.puffinCloudPhone.R;

import java.util.Date;
import java.util.Objects;

import unnamed.AppClientDelegate;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.StatusCodes;
import unnamed.BillingManager;
import unnamed.SubscriptionEvent;
import unnamed.SubscriptionManager;
import unnamed.WebUiSettings;

public class PuffinActivityMonitor extends AppLifecycleManager implements SubscriptionManager.SubscriptionDelegate {
    public PuffinActivityMonitor(Context context) {
        super(context);

        EventDispatcher instance = EventDispatcher.get(context);
        instance.register(this);
        // The delegate is a static field, so the monitor built last is the one called.
        SubscriptionManager.delegate = this;
    }

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    public void init(Intent intent) {
        super.init(intent);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);

        // update web server
        if( this.mServer != null ) {
            // A server given at launch is saved; otherwise the saved one is used, or an empty
            // string if none was saved.
            prefs.edit().putString("server", this.mServer).apply();
        }
        else {
            this.mServer = prefs.getString("server", "");
        }

        // update web UI host
        String webUIHost = intent.getStringExtra("web-ui-host");
        // A web-ui-host extra likewise overrides and is saved; without it the saved host is used,
        // and with neither the built-in default below applies.
        if( webUIHost == null ) {
            webUIHost = prefs.getString("web-ui-host", null);
        } else {
            prefs.edit().putString("web-ui-host", webUIHost).apply();
        }

        // Fallback to default server name if no input server specified.
        if (webUIHost == null) {
            webUIHost = "android-10-0-0-webui.example";
        }
        // store the web UI base URL
        WebUiSettings.Holder.config.baseUrl = "https://".concat(webUIHost);

        // Preferences hold their listeners weakly, so the monitor keeps this one.
        prefs.registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Any key change reloads the client's settings, but only once a client exists.
                if (mBrowserClient != null) {
                    mBrowserClient.loadSettings();
                }
            }
        });
    }

    @Override
    public ClientDelegate createAppDelegate() {
        return new AppClientDelegate();
    }

    @Override
    public void onBrowserClientConnected(boolean isRecreated) {
        super.onBrowserClientConnected(isRecreated);

        SubscriptionManager instance = SubscriptionManager.InstanceHolder.INSTANCE;
        Activity currentActivity = getCurrentActivity();
        Objects.toString(currentActivity);
        Objects.toString(instance.activity);

        // only check again once the check interval has passed
        if (System.currentTimeMillis() >= instance.lastCheckTime + instance.checkInterval) {
            // The current activity is remembered for the check; with none now and none remembered
            // earlier, the check is skipped.
            if (currentActivity != null) {
                instance.activity = currentActivity;
            } else if (instance.activity == null) {
                return;
            }
            long timeout = instance.connectedTimestamp;
            BillingManager connection = instance.billingManager;
            // Queries directly when the billing service is connected, otherwise starts the
            // connection; both get connectedTimestamp.
            if (connection.serviceConnected) {
                instance.querySubscriptionDetails(timeout);
            } else {
                connection.startServiceConnection(timeout);
            }
        }
    }

    @Override
    public boolean shouldCallCheckResultHandlerInDelegate() {
        return true;
    }

    @Override
    public void handleSubscriptionCheckResult(boolean success) {
    }

    @Override
    public void updateSubscriptionExpiryDate(Date expireDate) {

    }

    @EventSubscriber
    public void onEvent(SubscriptionEvent event) {
        Activity curAct = getCurrentActivity();

        // StatusCodes.ordinal maps the status to a case number: case 0 warns only when the event
        // code is 1, case 4 always warns, and any other case shows nothing.
        switch (StatusCodes.ordinal(event.status)) {
            case 0:
                if( event.code == 1 ) {
                    Toast.makeText(curAct, R.string.subscription_required, Toast.LENGTH_SHORT).show();
                }
                break;

            case 4:
                Toast.makeText(curAct, R.string.subscription_required, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void handleServiceUnavailable() {

    }

    @Override
    public void showSubscriptionActivity(Activity currentActivity) {
    }

}
