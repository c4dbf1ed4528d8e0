// Stand-in for the Play Store's billing service, which can't be had: it answers unpaid. It has no
// products and no purchases, and its purchase flow ends not bought; only a test's own call
// (addProductForTest, addPurchaseHistoryForTest) gives it a product or a past purchase.
package com.android.billingclient.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final ArrayList<String> products = new ArrayList<>();
    private static final ArrayList<String> purchaseJsons = new ArrayList<>();
    private static final ArrayList<String> purchaseSignatures = new ArrayList<>();

    private PlayStore() {
    }

    /** Test hook: the store offers this product (Play's product-details JSON). */
    public static synchronized void addProductForTest(String productDetailsJson) {
        products.add(productDetailsJson);
    }

    /** Test hook: the store holds this past purchase (Play's purchase JSON) for the app's account. */
    public static synchronized void addPurchaseHistoryForTest(String purchaseJson, String signature) {
        purchaseJsons.add(purchaseJson);
        purchaseSignatures.add(signature);
    }

    /** Test hook: back to no products and no purchases. */
    public static synchronized void resetForTest() {
        products.clear();
        purchaseJsons.clear();
        purchaseSignatures.clear();
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        bundle.putString("DEBUG_MESSAGE", "");
        return bundle;
    }

    /**
     * The buy intent: there is no purchase sheet behind this store, so it gives no BUY_INTENT and
     * the flow that ProxyBillingActivity runs ends with nothing bought.
     */
    static Bundle getBuyIntent(String packageName, String productId, String type, Bundle extraParams) {
        return response(f.OK);
    }

    /** The details of the products asked for that the store offers, as DETAILS_LIST. */
    static synchronized Bundle getProductDetails(String packageName, String type, List<String> productIds) {
        // packageName is ignored, so every caller sees the same products; the real service answers
        // each app with its own products.
        ArrayList<String> details = new ArrayList<>();
        for (String json : products) {
            try {
                JSONObject product = new JSONObject(json);
                if (productIds.contains(product.optString("productId"))
                        && type.equals(product.optString("type"))) {
                    details.add(json);
                }
            } catch (JSONException e) {
                // A product the store can't read is not offered.
            }
        }
        Bundle bundle = response(f.OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** The account's past purchases, as INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST. */
    static synchronized Bundle getPurchaseHistory(String packageName, String type) {
        // type is not used as a filter here, so in-app and subscription history queries both get
        // every stored purchase, unlike the real service.
        Bundle bundle = response(f.OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchaseJsons));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(purchaseSignatures));
        return bundle;
    }
}
