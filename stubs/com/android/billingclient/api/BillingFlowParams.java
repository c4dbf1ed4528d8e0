// Stand-in for Play Billing's BillingFlowParams: the parameters of a purchase flow, with the
// obfuscated public fields the app fills in.
package com.android.billingclient.api;

import java.util.ArrayList;

import unnamed.FrozenList;

public final class BillingFlowParams {
    public boolean a;
    public String b;
    public String c;
    public SubscriptionUpdateParams d;
    public FrozenList e;
    public ArrayList f;
    public boolean g;

    /** One product to buy (a) with the offer token chosen for it (b). */
    public static final class ProductDetailsParams {
        public final ProductDetails a;
        public final String b;

        /**
         * Unlike Play Billing's build(), this checks neither that a product is set nor that a
         * subscription has an offer token.
         */
        public ProductDetailsParams(Builder builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class Builder {
            public ProductDetails a;
            public String b;
        }
    }

    /**
     * Replacing an earlier subscription: a old purchase token, b original external transaction
     * id, c proration mode, d replacement mode.
     */
    public static final class SubscriptionUpdateParams {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
