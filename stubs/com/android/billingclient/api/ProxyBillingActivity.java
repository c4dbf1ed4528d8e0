// Stand-in for Play Billing's ProxyBillingActivity: runs the store's purchase sheet (BUY_INTENT)
// and reports how the flow ended to the billing client. With no sheet, the flow ends not bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public class ProxyBillingActivity extends Activity {
    private static final int REQUEST_CODE_LAUNCH_ACTIVITY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        if (buyIntent == null) {
            finishFlow(f.USER_CANCELED, "No purchase sheet.");
            return;
        }
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_LAUNCH_ACTIVITY,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            finishFlow(f.ERROR, "An internal error occurred.");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_LAUNCH_ACTIVITY) {
            return;
        }
        int code = data != null && data.hasExtra("RESPONSE_CODE")
                ? data.getIntExtra("RESPONSE_CODE", f.ERROR)
                : (resultCode == RESULT_OK ? f.OK : f.USER_CANCELED);
        finishFlow(code, data != null ? data.getStringExtra("DEBUG_MESSAGE") : "");
    }

    private void finishFlow(int code, String message) {
        // Reports straight to the last client that connected, with only a code and a message; Play
        // Billing's activity broadcasts the result, purchases included, to the client's receiver
        // instead.
        BillingClientImpl client = BillingClientImpl.flowClient;
        if (client != null) {
            client.o(f.result(code, message != null ? message : ""));
        }
        finish();
    }
}
