/*
 * Runs Play Billing subscription purchases and subscription checks for the browser client, as a
 * singleton created through InstanceHolder. The constructor loads the configured product ids,
 * counts launches in shared preferences, and registers this object for connection changes, web
 * messages and dispatched events. A check goes querySubscriptionDetails, then queryPurchases once
 * product details exist, then consumeNextPurchase, which sends each purchase-history record to
 * BrowserClient for verification. Each SubscriptionCheckEvent that arrives in onEvent advances
 * historyIndex until every record has an answer; the result then goes through handleCheckResult to
 * the static delegate. Web pages start purchases or read product info through string messages,
 * which end in launchPurchaseFlow.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.chromium.base.Promise;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SubscriptionManager
        implements BrowserClient.ConnectionListener, BrowserClient.WebMessageHandler
{
    /**
     * Static and read by handleCheckResult without a null check, so it must be assigned before any
     * subscription check finishes.
     */
    public static SubscriptionDelegate delegate;
    /**
     * Product ids from the comma-separated "subscription_id" config value, in config order; the
     * index in a StartPurchaseSubscription message points into this list. loadConfig assigns it at
     * most once.
     */
    public List<String> subscriptionIds = null;
    /**
     * While null, queryPurchases defers to querySubscriptionDetails, and the GetSubscriptionInfo
     * handlers fail inside their try blocks when they loop over it.
     */
    public List<ProductDetails> skuDetailsList = null;
    public BillingManager billingManager;
    public Activity activity = null;
    /**
     * Raw list of Pair(responseCode, expiryTimeMillis), one per answered history record, in
     * arrival order. Null means no check is running, and onEvent then ignores events.
     */
    public ArrayList purchaseEvents = null;
    /**
     * Records being verified in the current check; consumeNextPurchase reads the one at
     * historyIndex.
     */
    public List<PurchaseHistoryRecord> purchaseHistory = null;
    /**
     * Position of the record now being verified; -1 when idle, and set back to -1 when a check
     * completes.
     */
    public int historyIndex = -1;
    public long checkStartTime = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so toasts posted
     * through it run on that thread, and the constructor must run on a thread that has a Looper.
     */
    public final Handler handler = new Handler();
    /**
     * Starts at -1 so that the first state reported, including the one replayed in the
     * constructor, is always recorded.
     */
    public int lastState = -1;
    /**
     * Wall-clock time of the last change into state 2; loadConfig passes it to
     * querySubscriptionDetails.
     */
    public long connectedTimestamp = 0;
    public long pendingTimestamp = 0;
    /**
     * Set when a check completes, to System.currentTimeMillis().
     */
    public long lastCheckTime = 0;
    /**
     * Minimum check interval in milliseconds; the default 300000 is five minutes. loadConfig
     * replaces it from "iap_min_check_interval", which is given in seconds, so "600" becomes
     * 600000.
     */
    public long checkInterval = 300000;
    /**
     * querySubscriptionDetails runs only when both entries are true; loadConfig sets index 1 once
     * product ids are loaded.
     */
    public final boolean[] readyFlags = new boolean[]{false, false};

    /**
     * SubscriptionDelegate is a class that handles the callbacks for Play Store subscription checks.
     */
    public interface SubscriptionDelegate
    {
        /**
         * If this method returns true, the callback handleSubscriptionCheckResult() will be called
         * when Play Store returns subscription check results.
         * If this returns false, handleSubscriptionCheckResult() will not be called, and
         * showSubscriptionActivity() will be called if the last subscription check result is
         * false and a valid subscription activity is set
         */
        boolean shouldCallCheckResultHandlerInDelegate();

        /**
         * Callback to indicate the result of the subscription check.
         * @param isActive true if the subscription is active.
         */
        void handleSubscriptionCheckResult(boolean isActive);

        /**
         * Updates the subscription expiry date. This will be called only
         * if shouldCallCheckResultHandlerInDelegate() returns true.
         * @param expiryDate Expiration time of the subscription.
         */
        void updateSubscriptionExpiryDate(Date expiryDate);

        /**
         * Called when the payment service is not available.
         */
        void handleServiceUnavailable();

        /**
         * Asks the delegate to show the subscription activity if the subscription check result
         * is false.
         * This will not be called if shouldCallCheckResultHandlerInDelegate() returns true.
         * @param context Context for the activity.
         */
        void showSubscriptionActivity(Activity context);
    }

    /**
     * Runs once, on the first access to InstanceHolder.INSTANCE. Note that loadConfig runs before
     * billingManager is assigned, and the current connection state is replayed right after the
     * connection listener is added.
     */
    public SubscriptionManager()
    {
        BrowserClient.instance.clientListeners.addObserver(new SubscriptionClientObserver(this));
        loadConfig();
        BrowserClient.instance.connectionListeners.addObserver(this);
        // Replays the state BrowserClient already has, so connectedTimestamp is set even when the
        // connection reached state 2 before this object registered.
        onConnectionStateChanged(BrowserClient.instance.connectionState);
        billingManager = new BillingManager(new BillingUpdatesListener(this));
        final Context context = LemonUtilities.context;
        final String APP_PREFS_NAME = "GPSM";
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_NAME, 0);
        // The launch counter stops at Integer.MAX_VALUE rather than wrapping to a negative count
        // on increment.
        int launchCount = prefs.getInt("launch_count", 0);
        if (launchCount != Integer.MAX_VALUE) {
            prefs.edit().putInt("launch_count", launchCount + 1).apply();
        }
        long firstLaunchTimestamp = prefs.getLong("first_launch_timestamp", 0);
        // A stored value of 0 means no first launch has been saved yet, so the timestamp is
        // written only on the first run and kept afterwards.
        if (firstLaunchTimestamp == 0) {
            prefs.edit().putLong("first_launch_timestamp", (new Date()).getTime()).apply();
        }
        // Registers the @EventSubscriber methods, so SubscriptionCheckEvent instances reach
        // onEvent.
        EventDispatcher.getInstance(context).register(this);
        BrowserClient.instance.webMessageHandlers.addObserver(this);
    }

    /**
     * Launches the purchase flow for a subscription.
     * @param productId The subscription id
     * @param offerToken The offer token for the subscription, or null to use the first offer
     * @param context Activity context
     */
    public final void launchPurchaseFlow(String productId, String offerToken, Activity context)
    {
        // Builds BillingFlowParams for one product, asks the billing client for a buy intent, and
        // starts ProxyBillingActivity with it. Every failure ends as a BillingManager.Result,
        // shown in a toast unless the code is 1. Builder checks can throw NullPointerException or
        // IllegalArgumentException out of this method; the web-message callers catch these and
        // return the message.
        BillingManager billingManager = this.billingManager;
        // Without a service connection the purchase is dropped: a toast is shown and a reconnect
        // is requested. The page must send the request again later.
        if (!billingManager.serviceConnected) {
            showToast(0,
                    LemonUtilities.context.getString(R.string.subscription_manager_toast_unable_to_connect_text));
            this.billingManager.startServiceConnection(0L);
            return;
        }

        HashMap<String, ProductDetails> productDetailsMap;
        BillingManager.Result result;
        // Only ids already present in productDetailsMap go on; an unknown or null id yields
        // Result(-1, "Invalid SKU"), which triggers the failure toast.
        if (productId != null && (productDetailsMap = billingManager.productDetailsMap).containsKey(productId)) {
            ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            ProductDetails productDetails = productDetailsMap.get(productId);
            String selectedOfferToken;
            // A null offerToken falls back to field a of the first element of productDetails.i.
            // The web-message path that passes null relies on that list being non-empty.
            if (offerToken == null) {
                selectedOfferToken = ((ProductDetails.SubscriptionOfferDetails) productDetails.i.get(0)).a;
            } else {
                selectedOfferToken = offerToken;
            }
            BillingFlowParams.ProductDetailsParams.Builder paramsBuilder =
                    new BillingFlowParams.ProductDetailsParams.Builder();
            paramsBuilder.a = productDetails;
            if (productDetails.a() != null) {
                paramsBuilder.b = productDetails.a().a;
            }
            paramsBuilder.b = selectedOfferToken;
            // Both checks throw before any billing call, so a product with neither a caller token
            // nor a fallback token fails here.
            if (paramsBuilder.a == null) {
                throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
            }
            if (selectedOfferToken == null) {
                throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
            }
            productDetailsParamsList.add(new BillingFlowParams.ProductDetailsParams(paramsBuilder));
            ArrayList<BillingFlowParams.ProductDetailsParams> paramsCopy = new ArrayList<>(productDetailsParamsList);
            // The list always holds the single entry added just above, so this emptiness check and
            // the loops that follow pass for it.
            boolean hasProducts = !paramsCopy.isEmpty();
            if (!hasProducts) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            BillingFlowParams.ProductDetailsParams firstParams = paramsCopy.get(0);
            for (int i = 0; i < paramsCopy.size(); i++) {
                BillingFlowParams.ProductDetailsParams params = paramsCopy.get(i);
                if (params == null) {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0) {
                    ProductDetails details = params.a;
                    // Entries after the first must share the first one's product type, unless they
                    // are "play_pass_subs".
                    if (!details.d.equals(firstParams.a.d) && !details.d.equals("play_pass_subs")) {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            String packageName = firstParams.a.b.optString("packageName");
            for (BillingFlowParams.ProductDetailsParams params : paramsCopy) {
                // The package names must match unless either side is "play_pass_subs"; with one
                // entry, this compares the entry with itself.
                if (!firstParams.a.d.equals("play_pass_subs") && !params.a.d.equals("play_pass_subs")
                        && !packageName.equals(params.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            BillingFlowParams flowParams = new BillingFlowParams();
            // True when the product JSON has a non-empty "packageName". This alone makes
            // hasExtraParams 1, so the launch then also requires billingClient.p.
            flowParams.a = hasProducts && !paramsCopy.get(0).a.b.optString("packageName").isEmpty();
            flowParams.b = null;
            flowParams.c = null;
            // Both old-purchase inputs and the external transaction id are null here, so
            // hasOldPurchase is 0, hasExternalTransactionId is false, and the mutual-exclusion
            // check does not throw.
            int hasOldPurchase = TextUtils.isEmpty(null) && TextUtils.isEmpty(null) ? 0 : 1;
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchase != 0 && hasExternalTransactionId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // All replacement fields are zeroed or null, so this is always a new purchase and no
            // proration or old-token keys are added to the bundle later.
            BillingFlowParams.SubscriptionUpdateParams updateParams = new BillingFlowParams.SubscriptionUpdateParams();
            updateParams.a = null;
            updateParams.c = 0;
            updateParams.d = 0;
            updateParams.b = null;
            flowParams.d = updateParams;
            flowParams.f = new ArrayList<>();
            flowParams.g = false;
            flowParams.e = FrozenList.copyOf(paramsCopy);
            BillingClientImpl billingClient = billingManager.billingClient;
            BillingResult billingResult;
            // Every exit from this labeled block leaves billingResult set: failures assign a
            // result, report it through billingClient.o and break or fall out, and the successful
            // launch assigns f.h at the end.
            launch:
            {
                // When billingClient.l() returns false, the launch stops at once and event (2, 2)
                // is logged with result f.i.
                if (!billingClient.l()) {
                    BillingLogger logger = billingClient.k;
                    billingResult = com.android.billingclient.api.f.i;
                    logger.log(BillingLogEvents.build(2, 2, billingResult));
                    billingClient.o(billingResult);
                } else {
                    // flowParams.f was set to an empty list, so skuDetailsParams is empty and
                    // skuDetails is null. Every launch here goes through the ProductDetails
                    // branches below.
                    ArrayList skuDetailsParams = new ArrayList<>();
                    skuDetailsParams.addAll(flowParams.f);
                    FrozenList productParams = flowParams.e;
                    Iterator skuIterator = skuDetailsParams.iterator();
                    SkuDetails skuDetails = (SkuDetails) (skuIterator.hasNext() ? skuIterator.next() : null);
                    Iterator productIterator = productParams.iterator();
                    BillingFlowParams.ProductDetailsParams firstProductParams =
                            (BillingFlowParams.ProductDetailsParams) (productIterator.hasNext()
                                    ? productIterator.next() : null);
                    if (skuDetails != null) {
                        throw null;
                    }
                    ProductDetails firstProduct = firstProductParams.a;
                    String firstProductId = firstProduct.c;
                    String firstProductType = firstProduct.d;
                    // A "subs" product needs billingClient.n; otherwise result f.k with event 9.
                    if (firstProductType.equals("subs") && !billingClient.n) {
                        BillingLog.warn("BillingClient", "Current client doesn't support subscriptions.");
                        BillingLogger logger = billingClient.k;
                        billingResult = com.android.billingclient.api.f.k;
                        logger.log(BillingLogEvents.build(9, 2, billingResult));
                        billingClient.o(billingResult);
                    } else {
                        BillingFlowParams.SubscriptionUpdateParams currentUpdateParams;
                        int hasExtraParams;
                        // hasExtraParams becomes 1 as soon as any optional field is set. Here that
                        // can only be flowParams.a, from a non-empty package name.
                        if (flowParams.b == null && flowParams.c == null
                                && (currentUpdateParams = flowParams.d).b == null && currentUpdateParams.c == 0
                                && currentUpdateParams.d == 0 && !flowParams.a && !flowParams.g) {
                            hasExtraParams = 0;
                        } else {
                            hasExtraParams = 1;
                        }
                        if (hasExtraParams != 0 && !billingClient.p) {
                            BillingLog.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                            BillingLogger logger = billingClient.k;
                            billingResult = com.android.billingclient.api.f.e;
                            logger.log(BillingLogEvents.build(18, 2, billingResult));
                            billingClient.o(billingResult);
                        } else if (skuDetailsParams.size() > 1 && !billingClient.t) {
                            BillingLog.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                            BillingLogger logger = billingClient.k;
                            billingResult = com.android.billingclient.api.f.m;
                            logger.log(BillingLogEvents.build(19, 2, billingResult));
                            billingClient.o(billingResult);
                        } else if (!productParams.isEmpty() && !billingClient.u) {
                            BillingLog.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            BillingLogger logger = billingClient.k;
                            billingResult = com.android.billingclient.api.f.o;
                            logger.log(BillingLogEvents.build(20, 2, billingResult));
                            billingClient.o(billingResult);
                        } else {
                            boolean extraParamsSupported = billingClient.p;
                            Handler clientHandler = billingClient.h;
                            Future future;
                            // When billingClient.p is true, a Bundle of extra launch options is
                            // built for BuyIntentExtraParamsCallable; otherwise the plain
                            // BuyIntentCallable is used with only the id and type.
                            if (extraParamsSupported) {
                                boolean pendingPurchasesEnabled = billingClient.q;
                                Handler callbackHandler = clientHandler;
                                boolean alternativeBillingEnabled = billingClient.w;
                                Bundle extraParams = new Bundle();
                                extraParams.putString("playBillingLibraryVersion", billingClient.g);
                                BillingFlowParams.SubscriptionUpdateParams launchUpdateParams = flowParams.d;
                                int replacementMode = launchUpdateParams.d;
                                String productType = firstProductType;
                                // A non-zero replacement mode takes precedence over prorationMode
                                // under the same bundle key; both were set to 0 above, so neither
                                // is added.
                                if (replacementMode != 0) {
                                    extraParams.putInt("prorationMode", replacementMode);
                                } else {
                                    int prorationMode = launchUpdateParams.c;
                                    if (prorationMode != 0) {
                                        extraParams.putInt("prorationMode", prorationMode);
                                    }
                                }
                                if (!TextUtils.isEmpty(flowParams.b)) {
                                    extraParams.putString("accountId", flowParams.b);
                                }
                                if (!TextUtils.isEmpty(flowParams.c)) {
                                    extraParams.putString("obfuscatedProfileId", flowParams.c);
                                }
                                if (flowParams.g) {
                                    extraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putStringArrayList("skusToReplace",
                                            new ArrayList<>(Arrays.asList(new String[]{null})));
                                }
                                if (!TextUtils.isEmpty(flowParams.d.a)) {
                                    extraParams.putString("oldSkuPurchaseToken", flowParams.d.a);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("oldSkuPurchaseId", null);
                                }
                                if (!TextUtils.isEmpty(flowParams.d.b)) {
                                    extraParams.putString("originalExternalTransactionId", flowParams.d.b);
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("paymentsPurchaseParams", null);
                                }
                                // The pending-purchase and alternative-billing flags are copied
                                // from the client's own settings, not from flowParams.
                                if (pendingPurchasesEnabled) {
                                    extraParams.putBoolean("enablePendingPurchases", true);
                                }
                                if (alternativeBillingEnabled) {
                                    extraParams.putBoolean("enableAlternativeBilling", true);
                                }
                                BillingFlowParams launchParams;
                                String launchProductId;
                                SkuDetails firstSkuDetails;
                                BillingFlowParams.ProductDetailsParams firstLaunchParams;
                                // Always false here because skuDetailsParams is empty, so the
                                // branch further down that collects per-product tokens is the one
                                // that runs.
                                if (!skuDetailsParams.isEmpty()) {
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    Iterator skuIterator2 = skuDetailsParams.iterator();
                                    if (skuIterator2.hasNext()) {
                                        skuIterator2.next();
                                        throw null;
                                    }
                                    if (!skuDetailsTokens.isEmpty()) {
                                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (skuDetailsParams.size() > 1) {
                                        ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsParams.size() - 1);
                                        launchParams = flowParams;
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsParams.size() - 1);
                                        int skuCount = skuDetailsParams.size();
                                        launchProductId = firstProductId;
                                        if (1 < skuCount) {
                                            skuDetailsParams.get(1);
                                            throw null;
                                        }
                                        extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    } else {
                                        launchProductId = firstProductId;
                                        launchParams = flowParams;
                                    }
                                    firstSkuDetails = skuDetails;
                                    firstLaunchParams = firstProductParams;
                                } else {
                                    launchProductId = firstProductId;
                                    launchParams = flowParams;
                                    // The capacity is the number of extra products; with the
                                    // single product used here it is 0.
                                    ArrayList<String> additionalSkus = new ArrayList<>(productParams.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(productParams.size() - 1);
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    ArrayList<String> serializedDocIds = new ArrayList<>();
                                    int index = 0;
                                    // Walks every product: index 0 adds only its tokens, and each
                                    // later index also adds its id and type to additionalSkus. For
                                    // products A and B, offerIdTokens becomes [A's token, B's
                                    // token] and additionalSkus becomes [B's id].
                                    while (index < productParams.size()) {
                                        BillingFlowParams.ProductDetailsParams params =
                                                (BillingFlowParams.ProductDetailsParams) productParams.get(index);
                                        BillingFlowParams.ProductDetailsParams savedFirstParams = firstProductParams;
                                        ProductDetails details = params.a;
                                        SkuDetails savedSkuDetails = skuDetails;
                                        if (!details.g.isEmpty()) {
                                            skuDetailsTokens.add(details.g);
                                        }
                                        // Every product adds its offer token, even a null one, so
                                        // the offer list stays aligned with the product order.
                                        offerIdTokens.add(params.b);
                                        String serializedDocId = details.h;
                                        if (!TextUtils.isEmpty(serializedDocId)) {
                                            serializedDocIds.add(serializedDocId);
                                        }
                                        if (index > 0) {
                                            additionalSkus.add(((BillingFlowParams.ProductDetailsParams) productParams.get(index)).a.c);
                                            additionalSkuTypes.add(((BillingFlowParams.ProductDetailsParams) productParams.get(index)).a.d);
                                        }
                                        index++;
                                        firstProductParams = savedFirstParams;
                                        skuDetails = savedSkuDetails;
                                    }
                                    firstSkuDetails = skuDetails;
                                    firstLaunchParams = firstProductParams;
                                    // This key is always present on this branch, so the check that
                                    // follows rejects the launch, with f.n and event 21, whenever
                                    // billingClient.r is false.
                                    extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    if (!skuDetailsTokens.isEmpty()) {
                                        extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (!serializedDocIds.isEmpty()) {
                                        extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                    }
                                    if (!additionalSkus.isEmpty()) {
                                        extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                        extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                }
                                if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.r) {
                                    BillingLogger logger = billingClient.k;
                                    billingResult = com.android.billingclient.api.f.n;
                                    logger.log(BillingLogEvents.build(21, 2, billingResult));
                                    billingClient.o(billingResult);
                                    break launch;
                                }
                                if (firstSkuDetails != null) {
                                    throw null;
                                }
                                ProductDetails launchProduct = firstLaunchParams.a;
                                int hasPackageName;
                                // hasPackageName feeds the API-version choice below; the package
                                // name is also passed as "skuPackageName".
                                if (!TextUtils.isEmpty(launchProduct.b.optString("packageName"))) {
                                    extraParams.putString("skuPackageName", launchProduct.b.optString("packageName"));
                                    hasPackageName = 1;
                                } else {
                                    hasPackageName = 0;
                                }
                                if (!TextUtils.isEmpty(null)) {
                                    extraParams.putString("accountName", null);
                                }
                                // When the launching activity was started with a "PROXY_PACKAGE"
                                // extra, that package and its version name are forwarded. An
                                // uninstalled package is reported as "package not found" instead
                                // of failing the launch.
                                Intent intent = context.getIntent();
                                if (intent == null) {
                                    BillingLog.warn("BillingClient", "Activity's intent is null.");
                                } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                    extraParams.putString("proxyPackage", proxyPackage);
                                    try {
                                        extraParams.putString("proxyPackageVersion",
                                                billingClient.j.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        extraParams.putString("proxyPackageVersion", "package not found");
                                    }
                                }
                                // Picks the first supported level in the order 17, 15, 9, 6.
                                // Reaching this point requires billingClient.u and a non-empty
                                // product list, so this path always yields 17.
                                int apiVersion = billingClient.u && !productParams.isEmpty() ? 17
                                        : billingClient.s && hasPackageName != 0 ? 15 : billingClient.q ? 9 : 6;
                                // The callable gets 5000 ms; the same limit applies to the wait on
                                // its future below.
                                future = billingClient.s(new BuyIntentExtraParamsCallable(billingClient, apiVersion,
                                        launchProductId, productType, launchParams, extraParams), 5000L, null, callbackHandler);
                            } else {
                                future = billingClient.s(new BuyIntentCallable(billingClient, firstProductId, firstProductType),
                                        5000L, null, clientHandler);
                            }
                            try {
                                // Blocks the calling thread for up to 5 seconds while the buy
                                // intent is fetched.
                                Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                int responseCode = BillingLog.getResponseCode("BillingClient", buyIntentBundle);
                                String debugMessage = BillingLog.getDebugMessage("BillingClient", buyIntentBundle);
                                // Any non-zero code from the buy-intent bundle becomes the result,
                                // with its debug message, and is logged as event 3 without
                                // starting an activity.
                                if (responseCode != 0) {
                                    BillingLog.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    BillingResult errorResult = new BillingResult();
                                    errorResult.a = responseCode;
                                    errorResult.b = debugMessage;
                                    billingClient.k.log(BillingLogEvents.build(3, 2, errorResult));
                                    billingClient.o(errorResult);
                                    billingResult = errorResult;
                                    break launch;
                                }
                                // The PendingIntent is handed to ProxyBillingActivity, which runs
                                // the purchase UI; the purchase outcome is not part of this
                                // method's result.
                                Intent intent = new Intent(context, ProxyBillingActivity.class);
                                intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                                context.startActivity(intent);
                            } catch (TimeoutException | CancellationException e) {
                                BillingLog.warnWithThrowable("BillingClient",
                                        "Time out while launching billing flow. Try to reconnect", e);
                                BillingLogger logger = billingClient.k;
                                billingResult = com.android.billingclient.api.f.j;
                                logger.log(BillingLogEvents.build(4, 2, billingResult));
                                billingClient.o(billingResult);
                                break launch;
                            } catch (Exception e) {
                                BillingLog.warnWithThrowable("BillingClient",
                                        "Exception while launching billing flow. Try to reconnect", e);
                                BillingLogger logger = billingClient.k;
                                billingResult = com.android.billingclient.api.f.i;
                                logger.log(BillingLogEvents.build(5, 2, billingResult));
                                billingClient.o(billingResult);
                                break launch;
                            }
                            // Reached only after startActivity returned, so f.h marks a launched
                            // flow, not a completed purchase.
                            billingResult = com.android.billingclient.api.f.h;
                        }
                    }
                }
            }
            result = new BillingManager.Result(billingResult.a, billingResult.b);
        } else {
            result = new BillingManager.Result(-1, "Invalid SKU");
        }

        // Failures other than code 1 show a long toast. The format gets the constant 1 and the
        // code, for example (1, -1) for an id missing from productDetailsMap.
        if (!result.isSuccess()) {
            int responseCode = result.responseCode;
            // 1: the user cancelled the purchase
            if (responseCode != 1) {
                showToast(1, String.format(
                        LemonUtilities.context.getString(
                                R.string.subscription_manager_purchase_failed_text_format),
                        Integer.valueOf(1), Integer.valueOf(responseCode)));
            }
        }
    }

    /**
     * Routes a finished check to the delegate. When the delegate handles results itself, it gets
     * the flag and, only when known, the expiry date. Otherwise an active result produces no call,
     * and an inactive one shows the subscription activity only if activity is set.
     */
    public final void handleCheckResult(boolean isActive, Date expiresAt)
    {
        if (expiresAt != null) {
            expiresAt.toString();
        }
        if (!delegate.shouldCallCheckResultHandlerInDelegate()) {
            if (!isActive) {
                Objects.toString(activity);
                if (activity != null) {
                    delegate.showSubscriptionActivity(activity);
                }
            }
        } else {
            delegate.handleSubscriptionCheckResult(isActive);
            if (expiresAt != null) {
                delegate.updateSubscriptionExpiryDate(expiresAt);
            }
        }
    }

    /**
     * Posting through handler lets callers on any thread show a toast; duration is passed on as
     * given, 0 for the short connection toast and 1 for the purchase-failure toast.
     */
    public final void showToast(int duration, String messageText)
    {
        // Show the toast through the handler's thread
        handler.post(new ToastRunnable(messageText, duration));
    }

    /* Billing updates */

    public final void querySubscriptionDetails(final long timestamp)
    {
        // Nothing runs until both ready flags are set; calls made earlier are dropped, not queued.
        if (!readyFlags[0] || !readyFlags[1]) {
            return;
        }
        if (skuDetailsList != null) {
            queryPurchases(timestamp);
        } else {
            BillingManager totalBillingManager = billingManager;
            List<String> productIds = subscriptionIds;
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (String id : productIds) {
                QueryProductDetailsParams.Product.Builder productBuilder = new QueryProductDetailsParams.Product.Builder();
                productBuilder.a = id;
                productBuilder.b = "subs";
                // A null id throws only after the builder has stored it, and aborts the whole
                // query rather than skipping that id.
                if (id == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                productList.add(new QueryProductDetailsParams.Product(productBuilder));
            }
            QueryProductDetailsParams.Builder paramsBuilder = new QueryProductDetailsParams.Builder();
            if (productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            // "play_pass_subs" is left out of the type check. Every product here is "subs", so the
            // set has exactly one type and the same-type check passes.
            HashSet productTypes = new HashSet<>();
            for (QueryProductDetailsParams.Product product : productList) {
                if (!"play_pass_subs".equals(product.b)) {
                    productTypes.add(product.b);
                }
            }
            if (productTypes.size() > 1) {
                throw new IllegalArgumentException("All products should be of the same product type.");
            }
            paramsBuilder.a = FrozenList.copyOf(productList);
            BillingClientImpl billingClient = totalBillingManager.billingClient;
            QueryProductDetailsParams queryParams = new QueryProductDetailsParams(paramsBuilder);
            ProductDetailsCallback callback = new ProductDetailsCallback(totalBillingManager, productIds, timestamp);
            // When billingClient.l() returns false, or billingClient.u is false, the callback gets
            // f.i or f.o and an empty list without any request being made.
            if (!billingClient.l()) {
                BillingLogger logger = billingClient.k;
                BillingResult billingResult = com.android.billingclient.api.f.i;
                logger.log(BillingLogEvents.build(2, 7, billingResult));
                callback.onProductDetailsResponse(billingResult, new ArrayList<>());
            } else if (!billingClient.u) {
                BillingLog.warn("BillingClient", "Querying product details is not supported.");
                BillingLogger logger = billingClient.k;
                BillingResult billingResult = com.android.billingclient.api.f.o;
                logger.log(BillingLogEvents.build(20, 7, billingResult));
                callback.onProductDetailsResponse(billingResult, new ArrayList<>());
            } else if (billingClient.s(new QueryProductDetailsCallable(billingClient, queryParams, callback), 30000L,
                    new QueryProductDetailsTimeoutRunnable(billingClient, callback), billingClient.m()) == null) {
                BillingResult billingResult = billingClient.p();
                billingClient.k.log(BillingLogEvents.build(25, 7, billingResult));
                callback.onProductDetailsResponse(billingResult, new ArrayList<>());
            }
        }
    }

    /**
     * Loads the subscription purchase history for the listener, which carries the same timestamp.
     * Without cached product details it defers to querySubscriptionDetails, which calls back here
     * only once the list is non-null, so the two methods cannot recurse endlessly.
     */
    public final void queryPurchases(final long timestamp)
    {
        if (skuDetailsList == null) {
            querySubscriptionDetails(timestamp);
            return;
        }
        BillingManager totalBillingManager = billingManager;
        BillingClientImpl billingClient = totalBillingManager.billingClient;
        PurchaseHistoryListener listener = new PurchaseHistoryListener(totalBillingManager, timestamp);
        // When billingClient.l() returns false, or scheduling returns null, the listener gets a
        // failure result and a null list instead of records.
        if (!billingClient.l()) {
            BillingLogger logger = billingClient.k;
            BillingResult billingResult = com.android.billingclient.api.f.i;
            logger.log(BillingLogEvents.build(2, 11, billingResult));
            listener.onPurchaseHistoryResponse(billingResult, null);
        } else if (billingClient.s(new QueryPurchaseHistoryCallable(billingClient, "subs", listener), 30000L,
                new QueryPurchaseHistoryTimeoutRunnable(billingClient, listener), billingClient.m()) == null) {
            BillingResult billingResult = billingClient.p();
            billingClient.k.log(BillingLogEvents.build(25, 11, billingResult));
            listener.onPurchaseHistoryResponse(billingResult, null);
        }
    }

    /**
     * Each event answers the record most recently sent by consumeNextPurchase; answers are matched
     * by order, not by token. If the first record was sent with historyIndex 0, three records need
     * three events: after the first two, indexes 1 and 2 are sent, and the third makes the index
     * 3, which ends the check.
     */
    @EventSubscriber
    public void onEvent(SubscriptionCheckEvent caller)
    {
        int responseCode = caller.responseCode;

        // Events that arrive with no check running, or before the history is set, are dropped.
        if (purchaseEvents == null) {
            return; // Ignore unless a check is in progress.
        }

        if (purchaseHistory == null) {
            return;
        }
        purchaseHistory.size();
        purchaseEvents.add(new Pair(Integer.valueOf(responseCode), Long.valueOf(caller.expiryTimeMillis)));
        if (++historyIndex >= purchaseHistory.size()) {
            long expiryTimestamp = 0;
            boolean activeSubscriptionFound = false;
            // Use the first successful response.
            for (Object o : purchaseEvents) {
                Pair purchaseEvent = (Pair) o;
                if (((Integer) purchaseEvent.first).intValue() == 0) {
                    activeSubscriptionFound = true;
                    expiryTimestamp = (Long) purchaseEvent.second;
                    break;
                }
            }
            if (activeSubscriptionFound) {
                handleCheckResult(true, new Date(expiryTimestamp));
            } else {
                // With no successful record, the server is told "DEACTIVATE_CLIENT" before the
                // delegate hears the inactive result.
                BrowserClient.instance.notifySubscriptionVerified(
                        LemonUtilities.context.getPackageName(),
                        "DEACTIVATE_CLIENT",
                        "DEACTIVATE_CLIENT");
                handleCheckResult(false, null);
                for (Object o : purchaseEvents) {
                }
            }
            // Clearing the lists and setting the index back to -1 makes onEvent ignore stray
            // events until a new check sets them again.
            lastCheckTime = System.currentTimeMillis();
            purchaseHistory = null;
            purchaseEvents = null;
            historyIndex = -1;
            checkStartTime = 0;
            pendingTimestamp = 0;
            return;
        }
        consumeNextPurchase();
    }

    /**
     * Sends the record at historyIndex to BrowserClient for server verification; the answer
     * arrives later as a SubscriptionCheckEvent in onEvent. The index must be within
     * purchaseHistory, and the record must name at least one product, because only the first id is
     * sent and get(0) throws on an empty list.
     */
    public final void consumeNextPurchase()
    {
        purchaseHistory.size();
        PurchaseHistoryRecord record = purchaseHistory.get(historyIndex);
        BrowserClient client = BrowserClient.instance;
        String packageName = LemonUtilities.context.getPackageName();
        ArrayList<String> productIds = new ArrayList<>();
        // The record's JSON is read directly. A multi-product record lists "productIds", a single
        // one has "productId"; when both exist, the array wins.
        JSONObject json = record.c;
        if (json.has("productIds")) {
            // multi-SKU purchases
            JSONArray ids = json.optJSONArray("productIds");
            if (ids != null) {
                for (int j = 0; j < ids.length(); ++j) {
                    productIds.add(ids.optString(j));
                }
            }
        } else if (json.has("productId")) {
            // Single-SKU purchases
            productIds.add(json.optString("productId"));
        }
        // The token is taken from "token", falling back to "purchaseToken" when that key is
        // absent.
        client.notifySubscriptionVerified(
                packageName,
                productIds.get(0),
                json.optString("token", json.optString("purchaseToken")));
    }

    /* Data */

    @Override
    public final String handleWebMessage(String request)
    {
        // For the start purchase message:
        //   StartPurchaseSubscription,<item index>
        if (request.startsWith("StartPurchaseSubscription,")) {
            // Replies with JSON {"success": true}, or false plus "error". Success means only that
            // a flow was started; later launch failures appear as toasts, not in this reply.
            boolean isSuccess = false;
            String error = "";
            // A message with nothing after the comma has no params[1]; the resulting exception,
            // like a non-numeric index, is caught below and its message becomes the error.
            String[] params = request.split(",");
            String indexText = params[1];
            try {
                int idx = Integer.parseInt(indexText);
                // The index must fall within subscriptionIds; with two ids,
                // "StartPurchaseSubscription,2" gives "invalid item index".
                if (idx < 0 || idx >= subscriptionIds.size()) {
                    error = "invalid item index";

                } else { // Valid index
                    String productId = subscriptionIds.get(idx);
                    PuffinPage page = PuffinPage.currentPage;
                    if (page != null) {
                        // A null offer token selects the product's first offer in
                        // launchPurchaseFlow.
                        launchPurchaseFlow(productId, null, page.activity);
                        isSuccess = true;
                    } else {
                        error = "no active page";
                    }
                }
            } catch (Exception e) {
                error = e.getMessage();
            }

            // Compose response
            JSONObject resJson = new JSONObject();
            try {
                resJson.put("success", isSuccess);
                if (!isSuccess) {
                    resJson.put("error", error);
                }
            } catch (Exception ignore) {
                // Not likely to happen
            }
            return resJson.toString();
        }

        // Reports each cached product with the first pricing phase of its first offer. A null
        // product list, or a product without offers or phases, throws inside the try and yields
        // {"success": false}.
        if (request.startsWith("GetSubscriptionInfo,")) {
            try {
                JSONObject response = new JSONObject();
                JSONArray skuInfo = new JSONArray();
                for (ProductDetails skuDetails : skuDetailsList) {
                    ProductDetails.PricingPhase pricing = (ProductDetails.PricingPhase)
                            ((ProductDetails.SubscriptionOfferDetails) skuDetails.i.get(0)).b.a.get(0);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sku", skuDetails.c);
                    jsonObject.put("title", skuDetails.e);
                    jsonObject.put("description", skuDetails.f);
                    jsonObject.put("price", pricing.a);
                    jsonObject.put("priceAmountMicros", pricing.b);
                    jsonObject.put("currencyCode", pricing.c);
                    skuInfo.put(jsonObject);
                }
                response.put("skuInfo", skuInfo);
                response.put("success", true);
                return response.toString();
            } catch (Exception e) {
                return "{\"success\": false}";
            }
        }

        // Messages with neither prefix get a null reply.
        return null;
    }

    /**
     * Reads the check interval on every call, but the product ids only on the first call that
     * finds them. Config values come back from qpd as an array, and only its first element is
     * used.
     */
    public final void loadConfig()
    {
        // Load min interval
        String[] res = BrowserClient.instance.qpd("iap_min_check_interval");
        if (res.length > 0) {
            try {
                // The value is in seconds; a value that is not a number keeps the previous
                // interval.
                checkInterval = Integer.parseInt(res[0]) * 1000;
            } catch(NumberFormatException err) {
            }
        }

        // Load the products
        if (subscriptionIds != null) return;

        res = BrowserClient.instance.qpd("subscription_id");
        if (res.length > 0) {
            // Arrays.asList gives a fixed-size list in config order, so for "a,b" index 0 is "a"
            // and index 1 is "b".
            subscriptionIds = Arrays.asList(res[0].split(","));
            readyFlags[1] = true;
            // Tries the product query at once; it goes ahead only if readyFlags[0] is already set.
            querySubscriptionDetails(connectedTimestamp);
        }
    }

    /* ConnectionListener */

    @Override
    public final void onConnectionStateChanged(int newState)
    {
        // Repeated reports of the same state are ignored, so connectedTimestamp keeps the time of
        // the first change into state 2 rather than moving forward with duplicates.
        if (lastState == newState) return;

        if (newState == 2) {
            connectedTimestamp = System.currentTimeMillis();
        }

        lastState = newState;
    }

    @Override
    public final void onConnected() {}

    public final void onDisconnected() {}

    @Override
    public final void onConnectionError(int error) {}

    /* WebMessageHandler */

    @Override
    public final void onWebNotification() {}

    /**
     * Asynchronous form of the web-message handlers. Each promise is fulfilled before it is
     * returned, and unknown messages return null.
     */
    @Override
    public final Promise<String> getAsyncResult(String request)
    {
        if (request.startsWith("StartPurchaseSubscriptionV2,")) {
            // For the start purchase message:
            //   StartPurchaseSubscriptionV2,{"productId": PRODUCT_ID, "offerIdToken": OFFER_TOKEN}
            String result;
            boolean success = false;
            String error = "";
            try {
                if (PuffinPage.currentPage != null) {
                    final int offset = "StartPurchaseSubscriptionV2,".length();
                    // The JSON follows the prefix directly. getString throws when "productId" or
                    // "offerIdToken" is missing, so this path always passes an explicit offer
                    // token, and any parse error becomes the reply's error text.
                    JSONObject params = new JSONObject(request.substring(offset));
                    String productId = params.getString("productId");
                    String offerToken = params.getString("offerIdToken");
                    launchPurchaseFlow(productId, offerToken, PuffinPage.currentPage.activity);
                    success = true;
                } else {
                    error = "no active page";
                }
            } catch (Exception e) {
                error = e.getMessage();
            }

            // Prepare result
            JSONObject resJson = new JSONObject();
            try {
                resJson.put("success", success);
                if (!success) {
                    resJson.put("error", error);
                }
            } catch (Exception ignore) {
                // Not likely to happen
            }
            result = resJson.toString();

            Promise<String> promise = new Promise<>();
            promise.fulfill(result);
            return promise;
        }

        if (request.startsWith("GetSubscriptionInfoV2,")) {
            JSONObject offerInfo = new JSONObject();
            try {
                JSONArray productInfo = new JSONArray();
                for (ProductDetails skuDetails : skuDetailsList) {
                    // Each product's JSON is cut out of its toString output, between
                    // "jsonString='" and the first "}'" after it.
                    String json = skuDetails.toString();
                    // The string form contains jsonString='{...}'; extract the {...} part
                    final String prefix = "jsonString='";
                    int jsonStart = json.indexOf(prefix) + prefix.length();
                    int jsonEnd = json.indexOf("}'", jsonStart) + 1;
                    productInfo.put(new JSONObject(json.substring(jsonStart, jsonEnd)));
                }
                offerInfo.put("productInfo", productInfo);
                offerInfo.put("success", true);
            } catch (Exception e) {
            }

            Promise<String> promise = new Promise<>();
            promise.fulfill(offerInfo.toString());
            return promise;
        }

        return null;
    }

    /* Static members ensuring the singleton pattern. */
    public static final class InstanceHolder
    {
        /**
         * The holder class is initialized on first access to INSTANCE, and JVM class
         * initialization runs the constructor exactly once even with concurrent first callers.
         */
        public static final SubscriptionManager INSTANCE = new SubscriptionManager();
    }
}
