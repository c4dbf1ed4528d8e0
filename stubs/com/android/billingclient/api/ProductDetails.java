// Stand-in for Play Billing's ProductDetails: parsed from the store's product JSON, with the
// fields the app reads (b json, c id, d type, e title, f description, g details token, h doc id,
// i subscription offers, a() one-time offer).
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    public final String jsonString;
    public final JSONObject b;
    public final String c;
    public final String d;
    public final String e;
    public final String f;
    public final String g;
    public final String h;
    public final List<SubscriptionOfferDetails> i;
    private final OneTimePurchaseOfferDetails oneTimeOffer;

    public ProductDetails(String json) throws JSONException {
        jsonString = json;
        b = new JSONObject(json);
        c = b.optString("productId");
        d = b.optString("type");
        if (c.isEmpty()) {
            throw new IllegalArgumentException("Product id cannot be empty.");
        }
        if (d.isEmpty()) {
            throw new IllegalArgumentException("Product type cannot be empty.");
        }
        // Play Billing also reads the product's name, which this class does not keep.
        e = b.optString("title");
        f = b.optString("description");
        g = b.optString("skuDetailsToken");
        h = b.optString("serializedDocid");
        JSONArray offers = b.optJSONArray("subscriptionOfferDetails");
        if (offers != null) {
            i = new ArrayList<>();
            for (int k = 0; k < offers.length(); k++) {
                i.add(new SubscriptionOfferDetails(offers.getJSONObject(k)));
            }
        } else {
            i = null;
        }
        JSONObject oneTime = b.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimeOffer = oneTime != null ? new OneTimePurchaseOfferDetails(oneTime) : null;
    }

    public OneTimePurchaseOfferDetails a() {
        return oneTimeOffer;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + jsonString + "', parsedJson=" + b
                + ", productId='" + c + "', productType='" + d + "', title='" + e
                + "', productDetailsToken='" + g + "', subscriptionOfferDetails=" + i + "}";
    }

    /** The one-time purchase offer: a is its offer token. */
    public static final class OneTimePurchaseOfferDetails {
        public final String a;

        OneTimePurchaseOfferDetails(JSONObject json) {
            // Only the offer token is kept; Play Billing also parses this offer's formatted price,
            // price in micros and currency code.
            a = json.optString("offerIdToken");
        }
    }

    /** A subscription offer: a is its offer token, b its pricing phases. */
    public static final class SubscriptionOfferDetails {
        public final String a;
        public final PricingPhases b;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            // Only the token and pricing phases are read; Play Billing also keeps the base plan
            // id, the offer id and the offer tags.
            a = json.getString("offerIdToken");
            b = new PricingPhases(json.getJSONArray("pricingPhases"));
        }
    }

    /** The pricing phases of an offer, in a. */
    public static final class PricingPhases {
        public final List<PricingPhase> a = new ArrayList<>();

        PricingPhases(JSONArray phases) {
            for (int k = 0; k < phases.length(); k++) {
                JSONObject phase = phases.optJSONObject(k);
                if (phase != null) {
                    a.add(new PricingPhase(phase));
                }
            }
        }
    }

    /** One pricing phase: a formatted price, b price in micros, c currency code. */
    public static final class PricingPhase {
        public final String a;
        public final long b;
        public final String c;

        PricingPhase(JSONObject json) {
            // Play Billing's phase also parses the billing period, the billing cycle count and the
            // recurrence mode; they are dropped here.
            a = json.optString("formattedPrice");
            b = json.optLong("priceAmountMicros");
            c = json.optString("priceCurrencyCode");
        }
    }
}
