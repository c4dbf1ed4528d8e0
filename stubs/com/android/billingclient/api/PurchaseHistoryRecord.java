// Stand-in for Play Billing's PurchaseHistoryRecord: one past purchase from the store (a json, b signature, c parsed json).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHistoryRecord {
    public final String a;
    public final String b;
    public final JSONObject c;

    public PurchaseHistoryRecord(String json, String signature) throws JSONException {
        a = json;
        b = signature;
        c = new JSONObject(json);
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + a;
    }
}
