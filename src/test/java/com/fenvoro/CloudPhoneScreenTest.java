/*
 * Robolectric tests of CloudPhoneActivity in which shadows replace the engine entry points of
 * BrowserClient and PuffinPage, so each one only appends a line to the shared calls list. Every
 * test launches the app fresh with the web UI host webui.test. It then plays the engine's
 * callbacks and the user's touches and keys, draining the main looper after each step. Assertions
 * cover views, the home and per-app page controllers, and what reached the engine. engineAsks is
 * the bridge helper: it delivers one async web message with callback id 7 and returns the calls it
 * caused, joined by "|".
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;
import unnamed.WebNotification;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Issue 3: the cloud phone screen, driven as the engine and the user drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CloudPhoneScreenTest.CloudPhoneEngineClient.class, CloudPhoneScreenTest.CloudPhoneEnginePage.class})
public class CloudPhoneScreenTest {
    // Static, because Robolectric creates the shadow instances itself and they need a shared place
    // to record. It is cleared before each test and inside engineAsks, so an assertion sees only
    // the calls made since the last clear.
    static final List<String> calls = new ArrayList<>();
    // Matches the web-ui-host extra passed at launch, so home page urls are BASE plus a path, such
    // as BASE + "/my-apps".
    static final String BASE = "https://webui.test";

    /** Records what reaches the engine from BrowserClient. */
    @Implements(BrowserClient.class)
    public static class CloudPhoneEngineClient {
        /**
         * Bridge answers land here with cbId 7. On success err is empty, so the line ends in a
         * trailing space: "nrawm 7 [] ". On failure params is empty, which leaves two spaces, as
         * fail builds.
         */
        @Implementation protected void nrawm(long cbId, String params, String err) { calls.add("nrawm " + cbId + " " + params + " " + err); }
        /**
         * Recorded as "orc", which the reconnect button and ReconnectToServer are expected to
         * send.
         */
        @Implementation public void orc() { calls.add("orc"); }
        /**
         * Records the limit passed on memory trim, such as "trimMemory 1".
         */
        @Implementation public void trimMemory(int maxTabsPerPage) { calls.add("trimMemory " + maxTabsPerPage); }
        /**
         * Returns no values for any query, so the client finds no stored engine setting at
         * connect.
         */
        @Implementation public String[] qpd(String pid) { return new String[0]; }
        /**
         * Records both flags, so the dialog test can tell which answer a button sent.
         */
        @Implementation protected void nativeRespodServerNotResponding(boolean https, boolean retry) { calls.add("notResponding " + https + " " + retry); }
    }

    /** Records what reaches the engine from a page. */
    @Implements(PuffinPage.class)
    public static class CloudPhoneEnginePage {
        /**
         * Recorded as "exf"; the back key sends it when it leaves fullscreen.
         */
        @Implementation public void exf() { calls.add("exf"); }
        /**
         * Recorded as "history" plus the offset, so one step back shows up as "history -1".
         */
        @Implementation public void c(int offset) { calls.add("history " + offset); }
    }

    ActivityController<CloudPhoneActivity> controller;
    CloudPhoneActivity a;

    @Before
    public void start() throws Exception {
        // Clears the engine calls left over from the previous test before launching.
        calls.clear();
        // Each test is a fresh process: no engine client yet.
        BrowserClient.instance = null;
        // Static state outlives a test in this JVM, so this instance is cleared as well.
        WebNotification.instance = null;
        launch();
    }

    @SuppressWarnings("unchecked")
    void launch() throws Exception {
        // The cast is unchecked because AppStart returns whatever the manifest names; these tests
        // rely on that being CloudPhoneActivity.
        controller = (ActivityController<CloudPhoneActivity>) AppStart.launch("web-ui-host=webui.test");
        a = controller.get();
    }

    /** The engine's asynchronous web message, as it arrives; returns what went back to the engine. */
    String engineAsks(String message) {
        calls.clear();
        // Calls the private native callback by reflection, as the engine would. The message is
        // "Command,payload" or "Handler,Action,payload", and 7L is the callback id that every
        // answer echoes.
        ReflectionHelpers.callInstanceMethod(BrowserClient.instance, "onReceiveAsyncWebMessageNativeCallback",
                ClassParameter.from(String.class, message), ClassParameter.from(long.class, 7L));
        // Answers may be posted to the main looper, so idling first gets them into calls before
        // they are joined.
        ShadowLooper.idleMainLooper();
        return String.join("|", calls);
    }

    String url() {
        // Reads the current page of whichever controller is active, the home one or an app's.
        return a.tabController.getCurrentPage().url;
    }

    PuffinPage engineOpensTab() {
        // The engine creates the page and then reports it created; the tests treat the result as
        // an extra tab in the active controller.
        PuffinPage extra = BrowserClient.instance.createBrowserPageNativeCallback(true, -1, true, false);
        extra.onBrowserPageDidCreateNativeCallback();
        return extra;
    }

    // Open request for app id "x"; several tests use it to get onto an app page.
    static final String OPEN_X = "OpenApp,{\"id\":\"x\",\"url\":\"https://app.test/x\"}";

    PuffinPage shownPage() {
        // The page that the input view currently forwards to; it must follow the active
        // controller.
        return a.inputView.getContentView().activePage;
    }

    int visibility(int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Job 1: on the home page a tap closes extra tabs and toggles my-apps and the root; on an app page it rebuilds home. */
    @Test
    public void controlButtonTap() throws Exception {
        // The extra tab gives the first tap something to close.
        engineOpensTab();
        View b = a.controlButton;
        // Raw touch events at the same point, 50 ms apart, so the button's own touch handling sees
        // a tap rather than a drag.
        touch(MotionEvent.ACTION_DOWN, 0, b.getLeft() + 10, b.getTop() + 10);
        touch(MotionEvent.ACTION_UP, 50, b.getLeft() + 10, b.getTop() + 10);
        ShadowLooper.idleMainLooper();
        // After the tap on the home page: no extra tabs, toolbar gone, home back at its root url.
        assertEquals(0, a.homePage.tabs.size());
        assertEquals(View.GONE, visibility(R.id.single_tab_toolbar));
        assertEquals(BASE + "/", url());
        // A second tap on the home page switches to my-apps.
        a.controlButton.performClick();
        assertEquals(BASE + "/my-apps", url());

        engineAsks(OPEN_X);
        SingleTabController oldHome = a.homePage;
        // On an app page the tap builds a new home controller rather than reusing oldHome. It
        // shows my-apps and keeps app x's controller in pagesByAppId.
        a.controlButton.performClick();
        assertSame(a.homePage, a.tabController);
        assertNotSame(oldHome, a.homePage);
        assertEquals(BASE + "/my-apps", url());
        assertSame(a.homePage.getCurrentPage(), shownPage());
        assertTrue(a.pagesByAppId.containsKey("x"));
    }

    void touch(int action, long time, float x, float y) {
        a.controlButton.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Job 2: a drag moves the button, it snaps to the nearest edge, fades, and the place survives a relaunch. */
    @Test
    public void controlButtonDragSnapsAndIsRestoredOnNextLaunch() throws Exception {
        View b = a.controlButton;
        // Each of the ten moves steps -10 in x and -20 in y, so the last move is 100 px left and
        // 200 px up of the start.
        int left = b.getLeft(), top = b.getTop();
        touch(MotionEvent.ACTION_DOWN, 0, left + 10, top + 10);
        for (int i = 1; i <= 10; i++) touch(MotionEvent.ACTION_MOVE, i * 10, left + 10 - i * 10, top + 10 - i * 20);
        // The button follows the finger in x, at left - 100, and sits at alpha 0.8 while dragged.
        assertEquals(left - 100, b.getX(), 0.5f);
        assertEquals(0.8f, b.getAlpha(), 0.01f);
        // The release point is 10 px right and 10 px below the last move.
        touch(MotionEvent.ACTION_UP, 200, left - 90, top - 190);
        // Three seconds of main-looper time lets the snap and fade animations finish.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) b.getLayoutParams();
        // Snapped to the top edge: gravity TOP, top 5, and faded to 0.2. The snapped left is kept
        // to compare after the relaunch.
        assertEquals(Gravity.TOP, lp.gravity);
        int snappedLeft = b.getLeft();
        assertEquals(5, b.getTop());
        assertEquals(0.2f, b.getAlpha(), 0.01f);

        // Full teardown and a fresh launch; the same gravity, left and top must come back, so the
        // place is persisted.
        controller.pause().stop().destroy();
        launch();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) a.controlButton.getLayoutParams()).gravity);
        assertEquals(snappedLeft, a.controlButton.getLeft());
        assertEquals(5, a.controlButton.getTop());
    }

    /** Job 3: back leaves fullscreen, then goes back in history, closes an extra tab, drops an app page, and finishes at my-apps. */
    @Test
    public void backKey() throws Exception {
        PuffinPage home = a.homePage.getCurrentPage();
        // Switches home to my-apps before entering fullscreen.
        a.controlButton.performClick();
        // The first back only leaves fullscreen: the flag clears and exf reaches the engine.
        home.onBrowserPageDidEnterFullscreen(0, false);
        back();
        assertFalse(home.fullscreen);
        assertTrue(calls.contains("exf"));

        // History at index 1 of two entries, so back should step the engine's history by -1 rather
        // than close anything.
        home.onBrowserUpdateNavigationHistoryNativeCallback(1, new String[] {"", ""}, new String[] {BASE + "/my-apps", BASE + "/"});
        calls.clear();
        back();
        assertEquals(List.of("history -1"), calls);
        // The engine reports arrival at my-apps at index 0, so no history step is left.
        home.onBrowserPageDidSetUrlNativeCallback(BASE + "/my-apps");
        home.onBrowserUpdateNavigationHistoryNativeCallback(0, new String[] {"", ""}, new String[] {BASE + "/my-apps", BASE + "/"});

        engineOpensTab();
        // With no history left, back closes the extra tab and returns to home's own page.
        back();
        assertEquals(0, a.homePage.tabs.size());
        assertSame(home, shownPage());

        engineAsks(OPEN_X);
        // On an app page, back drops the app from pagesByAppId and returns to home.
        back();
        assertSame(a.homePage, a.tabController);
        assertFalse(a.pagesByAppId.containsKey("x"));
        assertSame(home, shownPage());
        assertFalse(a.isFinishing());
        // At home with no fullscreen, history or tabs left, back finishes the activity.
        back();
        assertTrue(a.isFinishing());
    }

    /** The user presses and releases the back key. */
    void back() {
        // Both the down and the up events are dispatched, as a real key press would deliver them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    static String fail(String message) {
        // The failure line: callback 7, empty params and the exception text as err.
        return "nrawm 7  unnamed.ResultCodeException: " + message;
    }

    /** Job 4: the web page's async messages, answered back to the engine; apps kept in the settings preferences. */
    @Test
    public void webPageBridge() throws Exception {
        // The success answer, ending in the space left by the empty err.
        String ok = "nrawm 7 {\"code\":0,\"message\":\"Success\"} ";
        assertEquals("nrawm 7 [] ", engineAsks("GetAddedApps,"));
        // Adding an id that is already present answers success again.
        assertEquals(ok, engineAsks("AddApp,{\"id\":\"x\"}"));
        assertEquals(ok, engineAsks("AddApp,{\"id\":\"x\"}"));
        assertEquals(ok, engineAsks("AddApp,{\"id\":\"z\"}"));
        // A payload without "id" is an invalid request; for OpenApp, "appId" does not count as
        // "id".
        assertEquals(fail("Invalid request"), engineAsks("AddApp,{}"));
        assertEquals(fail("Invalid request"), engineAsks("OpenApp,{\"appId\":\"x\",\"url\":\"https://app.test/x\"}"));
        // Removing an id that was never added answers "Not found".
        assertEquals(fail("Not found"), engineAsks("RemoveApp,{\"id\":\"nope\"}"));
        assertEquals(ok, engineAsks("RemoveApp,{\"id\":\"z\"}"));
        // After z is removed only x is listed, now carrying an installTime.
        assertTrue(engineAsks("GetAddedApps,").startsWith("nrawm 7 [{\"id\":\"x\",\"installTime\":"));

        // Defaults: empty download mode, ad blocker off, no SD storage path.
        assertEquals("nrawm 7 {\"downloadMode\":\"\",\"enableAdBlocker\":false,\"sdStoragePath\":null} ",
                engineAsks("StateHandler,GetSettingsState,"));
        assertEquals(ok, engineAsks("ActionHandler,UpdateSettingGeneric,{\"enableAdBlocker\":true}"));
        // Mode "gdrive" is stored as "GOOGLE_DRIVE" under download_to_where and read back as
        // "gdrive". The empty update at 309 answers success and leaves it unchanged.
        assertEquals(ok, engineAsks("ActionHandler,UpdateDownloadMode,{\"mode\":\"gdrive\"}"));
        assertEquals(ok, engineAsks("ActionHandler,UpdateDownloadMode,{}"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(prefs.getBoolean("enable_ad_blocker", false));
        assertEquals("GOOGLE_DRIVE", prefs.getString("download_to_where", null));
        assertEquals("nrawm 7 {\"downloadMode\":\"gdrive\",\"enableAdBlocker\":true,\"sdStoragePath\":null} ",
                engineAsks("StateHandler,GetSettingsState,"));
        // ReconnectToServer sends orc to the engine before the answer goes back.
        assertEquals("orc|" + ok, engineAsks("ActionHandler,ReconnectToServer,"));
        // Unknown actions under either handler are invalid requests.
        assertEquals(fail("Invalid request"), engineAsks("ActionHandler,Bogus,"));
        assertEquals(fail("Invalid request"), engineAsks("StateHandler,Bogus,"));
        // An unknown top-level command gets "Invalid call" as err, without the exception wrapper.
        assertEquals("nrawm 7  Invalid call", engineAsks("Bogus,{}"));

        // After pause and stop, the added apps are in the "apps" preference as JSON, and the
        // bridge answers "Invalid call" even to GetAddedApps.
        controller.pause().stop();
        JSONArray stored = new JSONArray(prefs.getString("apps", null));
        assertEquals(1, stored.length());
        assertEquals("x", stored.getJSONObject(0).getString("id"));
        assertEquals("nrawm 7  Invalid call", engineAsks("GetAddedApps,"));
    }

    /** Job 4: a payload that is not JSON is answered as an invalid request and changes nothing. */
    @Test
    public void webPageBridgeUnparsablePayloads() throws Exception {
        // "{id:" is not valid JSON; each command that takes a payload must answer an invalid
        // request.
        for (String command : new String[] {"OpenApp,", "AddApp,", "RemoveApp,", "ActionHandler,UpdateSettingGeneric,",
                "ActionHandler,UpdateDownloadMode,"})
            assertEquals(command, fail("Invalid request"), engineAsks(command + "{id:"));
        // Nothing was added and no app page was opened.
        assertEquals("nrawm 7 [] ", engineAsks("GetAddedApps,"));
        assertSame(a.homePage, a.tabController);
    }

    /** Job 5: one page controller per app, reused on the next open; the shown page follows; open stats kept. */
    @Test
    public void openAndSwitchAppPages() throws Exception {
        engineAsks("AddApp,{\"id\":\"x\"}");
        engineAsks(OPEN_X);
        // The controller created for app x, which later reopens must reuse.
        SingleTabController x = a.tabController;
        assertSame(x, a.pagesByAppId.get("x"));
        assertEquals("https://app.test/x", url());
        assertSame(x.getCurrentPage(), shownPage());
        // A second tab in x's controller; it must be the page shown when x is reopened.
        PuffinPage xTab = engineOpensTab();

        // A different id gets its own controller, which becomes the shown one.
        engineAsks("OpenApp,{\"id\":\"y\",\"url\":\"https://app.test/y\"}");
        assertNotSame(x, a.tabController);
        assertSame(a.tabController.getCurrentPage(), shownPage());
        assertEquals("https://app.test/y", url());

        // Reopening x with another url returns to x's controller and to its last shown tab, xTab.
        engineAsks("OpenApp,{\"id\":\"x\",\"url\":\"https://app.test/other\"}");
        assertSame(x, a.tabController);
        assertSame(xTab, shownPage());
        // One second of looper time lets the slide-in finish before the toolbar and the slide-in
        // view are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, visibility(R.id.single_tab_toolbar));
        // The slide-in view goes once the page has slid in.
        assertEquals(View.GONE, a.tabController.mainView.animationView.getVisibility());
        // Only x and y have controllers.
        assertEquals(2, a.pagesByAppId.size());

        controller.pause().stop();
        // The stored entry is x's, the only app that was added; y was opened but never added.
        JSONObject stats = new JSONArray(PreferenceManager.getDefaultSharedPreferences(a).getString("apps", null)).getJSONObject(0);
        assertEquals(1, stats.getInt("openCount"));
        assertTrue(stats.getLong("openTime") >= stats.getLong("installTime"));
    }

    /** Job 6: memory trim closes the least recently used app pages down to the level's limit and tells the engine. */
    @Test
    public void memoryTrim() throws Exception {
        // Opens seven apps a1 to a7 in order, so a1 is the least recently used.
        for (int i = 1; i <= 7; i++) engineAsks("OpenApp,{\"id\":\"a" + i + "\",\"url\":\"https://app.test/" + i + "\"}");
        calls.clear();
        // UI_HIDDEN closes no app page.
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(7, a.pagesByAppId.size());
        // RUNNING_LOW keeps five pages, dropping a1 and a2, and tells the engine "trimMemory 1".
        a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(Set.of("a3", "a4", "a5", "a6", "a7"), a.pagesByAppId.keySet());
        assertEquals(List.of("trimMemory 1"), calls);

        // Reopening a1 makes it the most recent; the engine's memory-pressure callback then keeps
        // only a1 and sends "trimMemory 0".
        engineAsks("OpenApp,{\"id\":\"a1\",\"url\":\"https://app.test/1\"}");
        calls.clear();
        BrowserClient.instance.onMemoryPressureNativeCallback();
        assertEquals(Set.of("a1"), a.pagesByAppId.keySet());
        assertEquals(List.of("trimMemory 0"), calls);
    }

    /** Job 7: the engine's connection callbacks drive the notice, the reconnect button and the spinner. */
    @Test
    public void connectionNotice() throws Exception {
        BrowserClient engine = BrowserClient.instance;
        TextView notice = a.findViewById(R.id.no_connection_view);
        // Codes 1 and 2 show their own texts; codes 7 through 12 all show the server-blocked text
        // with the reconnect button.
        engine.onReportConnectionErrorNativeCallback(1);
        assertEquals(a.getString(R.string.no_internet_connection), notice.getText().toString());
        engine.onReportConnectionErrorNativeCallback(2);
        assertEquals(a.getString(R.string.network_test_result_need_wifi_login), notice.getText().toString());
        for (int state = 7; state <= 12; state++) {
            engine.onReportConnectionErrorNativeCallback(state);
            assertEquals(a.getString(R.string.server_blocked_error, "Puffin"), notice.getText().toString());
            assertTrue(notice.getText().toString().contains("Puffin"));
            assertEquals(View.VISIBLE, visibility(R.id.reconnect_button));
        }
        calls.clear();
        // Reconnect sends orc and hides its button; tapping the notice then opens the wireless
        // settings.
        a.findViewById(R.id.reconnect_button).performClick();
        assertEquals(List.of("orc"), calls);
        assertEquals(View.GONE, visibility(R.id.reconnect_button));
        notice.performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // After state 2 the notice stays at progress 20 and goes at 21, so only progress above 20
        // hides it.
        engine.onConnectionStateChangedNativeCallback(2);
        a.homePage.getCurrentPage().onBrowserPageUpdateProgressNativeCallback(20);
        assertEquals(View.VISIBLE, notice.getVisibility());
        a.homePage.getCurrentPage().onBrowserPageUpdateProgressNativeCallback(21);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.GONE, visibility(R.id.connection_spinner));
        // Code 4 shows the reconnecting text together with the spinner; code 0 hides both.
        engine.onReportConnectionErrorNativeCallback(4);
        assertEquals(a.getString(R.string.connection_reconnecting), notice.getText().toString());
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.connection_spinner));
        engine.onReportConnectionErrorNativeCallback(0);
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals(View.GONE, visibility(R.id.connection_spinner));
    }

    /** Job 7: the engine's "server not responding" shows one dialog, whose buttons answer the engine. */
    @Test
    public void serverNotRespondingDialog() throws Exception {
        BrowserClient engine = BrowserClient.instance;
        // Two notifications in a row must leave one dialog shown.
        ReflectionHelpers.callInstanceMethod(engine, "notifyServerNotResponding", ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(engine, "notifyServerNotResponding", ClassParameter.from(boolean.class, false));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.webpage_not_responding), shadowOf(dialog).getTitle().toString());
        calls.clear();
        // The positive button answers the engine with false, false and closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("notResponding false false"), calls);
        assertFalse(dialog.isShowing());

        // true picks the other title; an engine connect closes the open dialog.
        ReflectionHelpers.callInstanceMethod(engine, "notifyServerNotResponding", ClassParameter.from(boolean.class, true));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.flash_not_responding), shadowOf(dialog).getTitle().toString());
        engine.onClientDidConnectNativeCallback(0);
        assertFalse(dialog.isShowing());
    }

    /** Job 4: BrowserClient's own messages from the page: data savings, first launch time, Play services, keyboard. */
    @Test
    public void browserClientOwnMessages() throws Exception {
        BrowserClient engine = BrowserClient.instance;
        // Client-used bytes map to DownloadBytes and server-used bytes to OriginalBytes. Only the
        // entry inside the queried range counts, so the 7 is left out of both answers.
        a.getSharedPreferences("DataUsageLogger", 0).edit().putLong("log_data_client_used_date_2024-01-05", 100)
                .putLong("log_data_server_used_date_2024-01-05", 300).putLong("log_data_client_used_date_2024-02-05", 7).commit();
        assertEquals("{\"OriginalBytes\":300,\"DownloadBytes\":100}",
                engine.onReceiveWebMessageNativeCallback("QueryDataSavingsSummary;start_date=2024-01-01;end_date=2024-01-31"));
        assertEquals("[{\"Date\":\"2024-01-05\",\"OriginalBytes\":300,\"DownloadBytes\":100}]",
                engine.onReceiveWebMessageNativeCallback("QueryDataSavingsDetails;start_date=2024-01-01;end_date=2024-01-31"));
        // The first launch time was stored during launch, and the query returns that same string.
        String first = PreferenceManager.getDefaultSharedPreferences(a).getString("first_launch_time", null);
        assertTrue(first != null && !first.isEmpty());
        assertEquals(first, engine.onReceiveWebMessageNativeCallback("QueryFirstLaunchTime"));
        assertEquals("{\"resultCode\":1,\"isUserResolvableError\":true}",
                engine.onReceiveWebMessageNativeCallback("IsGooglePlayServicesAvailable"));
        // An unknown message answers null.
        assertEquals(null, engine.onReceiveWebMessageNativeCallback("Unknown"));

        // The page's input view holds the focus (Robolectric's activity reports focus only when told).
        a.inputView.requestFocus();
        shadowOf(a).setCurrentFocus(a.inputView);
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing and hiding the keyboard is posted, so the looper is idled before soft input is
        // checked.
        engine.onReceiveWebNotification("ShowKeyboard");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        engine.onReceiveWebNotification("HideKeyboard");
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

}
