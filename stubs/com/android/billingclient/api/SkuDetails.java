// Stand-in for Play Billing's SkuDetails (the older product type; the app only checks it for null).
package com.android.billingclient.api;

/**
 * Empty, unlike Play Billing's SkuDetails, which parses a product JSON string and has getters.
 */
public final class SkuDetails {
}
