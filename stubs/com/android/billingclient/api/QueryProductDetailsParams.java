// Stand-in for Play Billing's QueryProductDetailsParams: the products (a) whose details are asked for.
package com.android.billingclient.api;

import unnamed.FrozenList;

public final class QueryProductDetailsParams {
    public final FrozenList<Product> a;

    public QueryProductDetailsParams(Builder builder) {
        // Unlike Play Billing's build(), nothing here checks that the list is non-empty or that
        // all the products have one type.
        a = builder.a;
    }

    public static final class Builder {
        public FrozenList a;
    }

    /** One product: a id, b type. */
    public static final class Product {
        public final String a;
        public final String b;

        public Product(Builder builder) {
            a = builder.a;
            b = builder.b;
        }

        public static final class Builder {
            public String a;
            public String b;
        }
    }
}
