/*
 * Robolectric tests that launch the app through AppStart and then play the engine's side. They
 * call BrowserClient's native callbacks directly, or by reflection for the private ones, and check
 * the lines that the shadows below append to the static engine list. Because that list is shared,
 * @Before clears it, launch() clears it again after start-up, and the PlayStore fake is reset
 * after every test. Polling with awaitEngine is used wherever an answer arrives from a worker
 * thread.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.fenvoro.app.TaskRemovalMonitorService;
import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.Reachability;
import com.fenvoro.lemonade.notifications.ActionInfo;
import com.fenvoro.puffinCloudPhone.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.CrashHandler;
import unnamed.WebNotification;

/**
 * Issue 10: the app-wide services, driven as the engine drives them. The app keeps process-wide
 * singletons (SubscriptionManager, CrashReporter) bound to the first engine client, event bus and
 * shadows they meet, so these tests run in sandboxes (processes) of their own: instrumenting one
 * more package than other test classes gives a test class, or a test, its own sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppServicesTest.ServicesEngine.class, AppServicesTest.ServicesReachability.class,
        AppServicesTest.ServicesCrashNative.class}, instrumentedPackages = "com.fenvoro.app")
public class AppServicesTest {
    /** What reached the engine, one line a call. */
    static final List<String> engine = new ArrayList<>();

    /** The engine's side of BrowserClient: records the calls, answers as the engine does. */
    @Implements(BrowserClient.class)
    public static class ServicesEngine {
        /**
         * Fixed return values, so every start-up sees the same answers from these calls.
         */
        @Implementation protected static String gct() { return "cloudphone"; }
        @Implementation protected String gpi() { return "puffin-1"; }
        /** Product ids for the subscription check; an interval of 0 s checks on every connect. */
        @Implementation protected String[] qpd(String key) {
            // Any key other than subscription_id gets 0, not only the interval.
            return new String[] {key.equals("subscription_id") ? "monthly" : "0"};
        }
        /** No stored proxy credential. */
        @Implementation protected String lcd(String key) { return ""; }
        /**
         * Each recording shadow appends one space-separated line. The assertions compare these
         * strings exactly, so changing a format here means changing them too.
         */
        @Implementation protected void nisvt(String pkg, String product, String token) {
            engine.add("nisvt " + product + " " + token);
        }
        @Implementation protected void nrawm(long callback, String result, String error) {
            engine.add("nrawm " + callback + " " + result + " " + error);
        }
        @Implementation protected void sc() { engine.add("sc"); }
        @Implementation protected void rc() { engine.add("rc"); }
        /**
         * The delay is recorded exactly as passed; the background test expects 5000.
         */
        @Implementation protected void scheduleDisconnect(int delay) { engine.add("scheduleDisconnect " + delay); }
        @Implementation protected void cancelDisconnect() { engine.add("cancelDisconnect"); }
        @Implementation protected void nativeSetProxyAuthentication(String user, String password) {
            engine.add("proxyAuth " + user + " " + password);
        }
        @Implementation protected void orc() { engine.add("orc"); }
        /**
         * Only the id and action index are recorded; origin and reply are dropped, so no test can
         * check them.
         */
        @Implementation protected void onfclk(String id, String origin, int action, String reply) {
            engine.add("click " + id + " " + action);
        }
        /**
         * Only latitude and longitude are recorded, printed by Java's double formatting, so 25
         * appears as 25.0.
         */
        @Implementation protected void sp(double lat, double lon, double alt, double acc, double bearing,
                double speed, long time) {
            engine.add("position " + lat + " " + lon);
        }
        @Implementation protected void c() { engine.add("settings"); }
    }

    // Static shadow that records one reachability line per call; the network test counts these
    // after a connectivity broadcast.
    @Implements(Reachability.class)
    public static class ServicesReachability {
        @Implementation protected static void rc() { engine.add("reachability"); }
    }

    // Shadowed by class name, so the test needs no compile-time reference to that class; it
    // records the dump directory it is given.
    @Implements(className = "com.fenvoro.crashReport.CranberryCrashHandler")
    public static class ServicesCrashNative {
        @Implementation protected void ich(String dumpDir) { engine.add("crash dumps " + dumpDir); }
    }

    @Before
    public void freshProcess() {
        // The static list outlives a test within the same sandbox, so each test starts by emptying
        // it.
        engine.clear();
        // A test starts a new process: the engine client and its web notifications are made anew.
        BrowserClient.instance = null;
        WebNotification.instance = null;
    }

    @After
    public void emptyStore() {
        // The store fake keeps products and purchase history in static state, so each test begins
        // with an empty store.
        PlayStore.resetForTest();
    }

    /** Starts the app as Android does; what the engine heard during the start is dropped. */
    private static ActivityController<? extends Activity> launch() throws Exception {
        ActivityController<? extends Activity> controller = AppStart.launch();
        engine.clear();
        return controller;
    }

    /** Runs the main looper until the engine has heard `call` (billing answers on worker threads). */
    private static void awaitEngine(String call) throws InterruptedException {
        // Polls up to 250 rounds with a 20 ms sleep each, about 5 seconds, idling the main looper
        // every round so that results posted from worker threads run. On failure the assertion
        // prints the whole list.
        for (int i = 0; i < 250 && !engine.contains(call); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(engine.toString(), engine.contains(call));
    }

    // The upgrade callback must show a dialog naming the version, and its positive button must
    // open this package's store page and finish the activity.
    @Test
    public void requiredUpgradeOpensStoreAndCloses() throws Exception {
        Activity activity = launch().get();
        BrowserClient.instance.onRequireUpgradeNativeCallback("9.9", "https://upgrade.test/get");
        // The dialog is shown from a posted task, so the looper has to run before the latest
        // dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.requireUpgrade_dialog_body, "9.9"),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proxyLoginSendsCredentials() throws Exception {
        Activity activity = launch().get();
        // The dialog message joins host and port with a colon and shows the last argument after
        // them; the first argument is not checked.
        BrowserClient.instance.onNeedProxyAuthenticationNativeCallback(7, "proxy.test", 8080, "corp");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.auth_request, "proxy.test:8080", "corp"),
                ((TextView) dialog.findViewById(R.id.auth_message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.auth_username)).setText("ann");
        ((EditText) dialog.findViewById(R.id.auth_password)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Order is checked as well: the credentials come first, then orc, and nothing else reaches
        // the engine.
        assertEquals(List.of("proxyAuth ann secret", "orc"), engine);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subscriptionCheckUnpaidUnlessEngineConfirmsPurchase() throws Exception {
        launch();
        BrowserClient client = BrowserClient.instance;
        // The store answers unpaid: no purchase, so the engine is told to deactivate the client.
        client.onClientDidConnectNativeCallback(0);
        awaitEngine("nisvt DEACTIVATE_CLIENT DEACTIVATE_CLIENT");
        // With past purchases each goes to the engine in turn; one it confirms makes the check paid.
        PlayStore.addPurchaseHistoryForTest("{\"productId\":\"monthly\",\"purchaseToken\":\"t1\"}", "s1");
        PlayStore.addPurchaseHistoryForTest("{\"productIds\":[\"monthly\"],\"purchaseToken\":\"t2\"}", "s2");
        // The verdict callback is private, so the test reaches it by reflection, the way the
        // native side would call it.
        Method verdict = BrowserClient.class.getDeclaredMethod(
                "onNotifyIAPSubscriptionVerificationResult", int.class, long.class);
        verdict.setAccessible(true);
        // Cleared so the following assertions see only this connect round.
        engine.clear();
        client.onClientDidConnectNativeCallback(0);
        awaitEngine("nisvt monthly t1");
        // After verdict 6, the check moves on to the next purchase, t2.
        verdict.invoke(client, 6, 0L);
        awaitEngine("nisvt monthly t2");
        // After a 0 verdict no DEACTIVATE_CLIENT line follows, so the list holds exactly the two
        // token checks.
        verdict.invoke(client, 0, 4102444800000L);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("nisvt monthly t1", "nisvt monthly t2"), engine);
        // Neither confirmed: unpaid.
        engine.clear();
        client.onClientDidConnectNativeCallback(0);
        awaitEngine("nisvt monthly t1");
        verdict.invoke(client, 6, 0L);
        awaitEngine("nisvt monthly t2");
        // Two rejections in a row use up the history, so the check falls back to the unpaid line.
        verdict.invoke(client, 6, 0L);
        awaitEngine("nisvt DEACTIVATE_CLIENT DEACTIVATE_CLIENT");
    }

    @Test
    @Config(instrumentedPackages = "com.fenvoro.cloudphone") // a process of its own: a new SubscriptionManager
    public void webUiCatalogueAndPurchase() throws Exception {
        // The product is added before launch, so it is already in the store when the app starts.
        PlayStore.addProductForTest("{\"productId\":\"monthly\",\"type\":\"subs\",\"title\":\"Monthly\","
                + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer1\",\"pricingPhases\":"
                + "[{\"formattedPrice\":\"$1.99\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\"}]}]}");
        Activity activity = launch().get();
        BrowserClient client = BrowserClient.instance;
        // The engine has made the web UI page's native peer (it writes mNativeClass, as JNI does).
        Field peer = PuffinPage.class.getDeclaredField("mNativeClass");
        peer.setAccessible(true);
        peer.setLong(((CloudPhoneActivity) activity).homePage.getCurrentPage(), 1L);
        client.onClientDidConnectNativeCallback(0);
        awaitEngine("nisvt DEACTIVATE_CLIENT DEACTIVATE_CLIENT");
        // A synchronous web message is a name, a comma and an argument, which is empty here. The
        // JSON reply lists each product under skuInfo with its id, price text, micros and
        // currency.
        JSONObject info = new JSONObject(client.onReceiveWebMessageNativeCallback("GetSubscriptionInfo,"));
        JSONObject sku = info.getJSONArray("skuInfo").getJSONObject(0);
        // 1990000 micros is 1.99 in the product's currency, which matches the formatted $1.99.
        assertEquals("monthly $1.99 1990000 USD", sku.getString("sku") + " " + sku.getString("price") + " "
                + sku.getLong("priceAmountMicros") + " " + sku.getString("currencyCode"));
        Method async = BrowserClient.class.getDeclaredMethod(
                "onReceiveAsyncWebMessageNativeCallback", String.class, long.class);
        async.setAccessible(true);
        // The async form carries 42, and the nrawm line echoes it back, which is how the answer is
        // paired with this request.
        async.invoke(client, "StartPurchaseSubscriptionV2,{\"productId\":\"monthly\",\"offerIdToken\":\"offer1\"}", 42L);
        ShadowLooper.idleMainLooper();
        // The line must include the separator before an empty error field. success:true only says
        // the flow was asked for; the billing activity started next is the real check.
        assertTrue(engine.toString(), engine.contains("nrawm 42 {\"success\":true} "));
        assertEquals(ProxyBillingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A product the store does not offer: the flow was asked for, the user is told it failed.
        async.invoke(client, "StartPurchaseSubscriptionV2,{\"productId\":\"yearly\",\"offerIdToken\":\"x\"}", 43L);
        ShadowLooper.idleMainLooper();
        // Even for a product the store lacks, the engine is answered success:true; the failure
        // shows only as a toast.
        assertTrue(engine.toString(), engine.contains("nrawm 43 {\"success\":true} "));
        // The toast is compared with the fully formatted string, so its arguments 1 and -1 have to
        // match exactly.
        assertEquals(activity.getString(R.string.subscription_manager_purchase_failed_text_format, 1, -1),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashHandlerChainsAndNativeDumpsSet() throws Exception {
        // The process-wide default handler is saved here and restored in finally, so later tests
        // keep the handler they expect.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> previous = new ArrayList<>();
        // A recording handler is installed first, so chaining to it can be observed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.add(e));
        LemonUtilities.defaultHandler = null; // a new process has not chained a handler yet
        try {
            // AppStart.launch is called directly instead of launch(), so the start-up engine
            // lines, including the crash dump directory, are kept.
            Activity activity = AppStart.launch().get();
            assertTrue(engine.contains("crash dumps " + activity.getFilesDir()));
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            RuntimeException crash = new RuntimeException("boom");
            // Calling the handler directly instead of throwing checks that CrashHandler passes the
            // same exception to the earlier handler exactly once.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), previous);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void networkChangesAndBackgroundSuspend() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Context app = RuntimeEnvironment.getApplication();
        // Runs tasks due within the next second, the window in which the removal monitor service
        // is expected to have started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(TaskRemovalMonitorService.class.getName(),
                shadowOf((Application) app).getNextStartedService().getComponent().getClassName());
        // The connectivity broadcast must produce exactly one reachability line and nothing else.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("reachability"), engine);
        engine.clear();
        controller.pause().stop();
        // Backgrounding arms a timer: after 9 seconds nothing has been sent, and after 10 seconds
        // sc and scheduleDisconnect 5000 have been sent, in that order.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(List.of(), engine);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of("sc", "scheduleDisconnect 5000"), engine);
        engine.clear();
        // Coming back to the foreground cancels the pending disconnect and then records rc; start
        // and resume run synchronously, so no idling is needed before the assertion.
        controller.start().resume();
        assertEquals(List.of("cancelDisconnect", "rc"), engine);
    }

    @Test
    public void webNotificationShownAndClickGoesToEngine() throws Exception {
        launch();
        // The action has only a title and no icon, so its button is built text-only.
        ActionInfo reply = new ActionInfo();
        reply.title = "Reply";
        // onDisplayNotification is private and looked up by its full parameter list, so any change
        // to its signature breaks this lookup at run time.
        Method display = BrowserClient.class.getDeclaredMethod("onDisplayNotification", String.class, String.class,
                String.class, String.class, int[].class, long.class, boolean.class, boolean.class, Bitmap.class,
                Bitmap.class, Bitmap.class, ActionInfo[].class);
        display.setAccessible(true);
        // An empty vibration pattern, a zero timestamp, renotify and silent both false, and no
        // bitmaps take the plainest path through display.
        display.invoke(BrowserClient.instance, "n1", "https://site.test", "Hello", "A message", new int[0], 0L,
                false, false, null, null, null, new ActionInfo[] {reply});
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by tag n1 and number -1, the pair that WebNotification posts with.
        Notification shown = shadowOf(manager).getNotification("n1", -1);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A message", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Reply", shown.actions[0].title.toString());
        // The button's intent is sent before the body's, so the engine sees index 0 and then -1,
        // in that order.
        shown.actions[0].actionIntent.send();
        shown.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("click n1 0", "click n1 -1"), engine);
    }

    @Test
    public void geolocationUpdatesUntilStopped() throws Exception {
        launch();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, so the app's request for location updates has a live
        // provider to use.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The first argument switches updates on here and off in the later false call; the second
        // argument is true both times.
        BrowserClient.instance.enableLocationProviderNativeCallback(true, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("position 25.0 121.5"), engine);
        // Once updates are switched off, a second simulated fix adds nothing, and the list still
        // holds one position.
        BrowserClient.instance.enableLocationProviderNativeCallback(false, true);
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("position 25.0 121.5"), engine);
    }

    @Test
    public void settingChangeReachesEngine() throws Exception {
        Activity activity = launch().get();
        BrowserClient client = BrowserClient.instance;
        // Ad blocking reads as off before any preference is written.
        assertFalse(client.getAdBlockerSettingNativeCallback());
        engine.clear();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Preferences hold their listeners weakly: the app must keep its own.
        System.gc();
        // Two collections make it more likely that a listener held only weakly is gone before the
        // edit is applied.
        System.gc();
        // A single apply writes all three keys; the engine notice is checked with contains, not
        // counted.
        prefs.edit().putBoolean("enable_ad_blocker", true)
                .putString("default_search_engine_url", "https://find.test/?q={keywords}")
                .putString("settings_data_savings_mode", "MAXIMUM").apply();
        ShadowLooper.idleMainLooper();
        assertTrue(engine.contains("settings"));
        assertTrue(client.getAdBlockerSettingNativeCallback());
        assertEquals("https://find.test/?q={keywords}", client.getSearchEngineNativeCallback());
        assertTrue(client.getEnableImgCompressionNativeCallback());
        // MAXIMUM data savings must read back as image compression on with occasion 3.
        assertEquals(3, client.getImgCompressionOccasionNativeCallback());
        // No enterprise setting is written, yet the server address data still reads as localhost
        // followed by a newline.
        assertEquals("localhost\n", client.getDefaultServerAddressDataForEnterpriseNativeCallback());
    }
}
