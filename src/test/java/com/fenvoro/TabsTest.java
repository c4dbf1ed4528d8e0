/*
 * Drives the cloud phone activity under Robolectric with the engine replaced by shadows. The page,
 * client, forwarder, print, descriptor, activity manager and activity shadows either append
 * strings to the shared calls list or store the last print adapter or started intent in static
 * fields, and the tests assert on those. Every test launches the app fresh, with those statics and
 * the app's own singletons cleared first. It then plays the engine by invoking the page's and
 * client's native callbacks directly, and taps views while pumping the main looper so posted work
 * runs before each assertion.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvoro.app.DispatcherActivity;
import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.CrashPageView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.PullToRefreshLayout;
import com.fenvoro.singletab.SingleTabController;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.chromium.ui.base.EventForwarder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowToast;

import unnamed.DebouncedClickListener;
import unnamed.WebNotification;

/** Issue 4: tabs and page events, driven by the engine's callbacks and the user's taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabsTest.TabsEnginePage.class, TabsTest.TabsEngineClient.class,
        TabsTest.TabsEngineForwarder.class, TabsTest.TabsPrintManager.class, TabsTest.TabsPrintFile.class,
        TabsTest.TabsActivityManager.class, TabsTest.TabsActivity.class})
public class TabsTest {
    // Ordered log of everything that reached the shadowed engine. It is static because shadow
    // instances are created by Robolectric and must share one list. last() reads its tail, so
    // assertions depend on which call comes last.
    static final List<String> calls = new ArrayList<>();
    // Routing id returned by the gri shadow for each page, with 0 for pages not listed. A test
    // registers a page here before opening windows that name that id as their opener.
    static final Map<PuffinPage, Integer> routingIds = new HashMap<>();
    // The adapter passed to the shadowed print call. No print framework runs, so tests call its
    // onLayout and onWrite by hand.
    static PrintDocumentAdapter printed;
    // Last intent passed to startActivityIfNeeded. The shadow always answers true, so the app is
    // told an activity took it.
    static Intent startedIfNeeded;

    /** The engine side of a page: records the calls that reach it. */
    @Implements(PuffinPage.class)
    public static class TabsEnginePage {
        /**
         * Robolectric injects the shadowed page here, which lets gri look itself up in routingIds.
         */
        @RealObject PuffinPage real;
        @Implementation public void e() { calls.add("reload"); }
        @Implementation public void a() { calls.add("destroy"); }
        @Implementation public void c(int offset) { calls.add("history " + offset); }
        @Implementation public void r(int w, int h) { calls.add("size " + w + "x" + h); }
        @Implementation public void nsdo(int degrees) { calls.add("page rotation " + degrees); }
        @Implementation public int gri() { return routingIds.getOrDefault(real, 0); }
        /**
         * Only the dpi, the two sizes and the number of ranges are logged, so print assertions
         * compare exactly those.
         */
        @Implementation protected void nativeStartPrintPage(int fd, int dpi, int w, int h, int[] ranges) {
            calls.add("print " + dpi + " " + w + "x" + h + " ranges " + ranges.length);
        }
        @Implementation protected void nativeCancelPrintPage() { calls.add("print cancel"); }
        /**
         * A real EventForwarder is built through its private long constructor with handle 1,
         * giving touches somewhere to go. Its native touch call is answered by
         * TabsEngineForwarder.
         */
        @Implementation protected EventForwarder nativeGetEventForwarder() throws Exception {
            Constructor<EventForwarder> c = EventForwarder.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(1L);
        }
    }

    /** The engine takes every touch it is given. */
    @Implements(EventForwarder.class)
    public static class TabsEngineForwarder {
        /**
         * Returning true reports every touch as consumed by the engine.
         */
        @Implementation protected boolean nativeOnTouchEvent(long forwarder, MotionEvent event) { return true; }
    }

    // Engine client shadow: it logs page creation, client rotation and settings pushes, and
    // answers every qpd key with an empty array.
    @Implements(BrowserClient.class)
    public static class TabsEngineClient {
        /**
         * Only the url is logged, so tests match "create page " followed by the url.
         */
        @Implementation public void a(String url, int w, int h, int pid, int type, int tabType, boolean f, boolean p) {
            calls.add("create page " + url);
        }
        /**
         * Logged as "rotation", which keeps it apart from the page-level "page rotation" entry.
         */
        @Implementation public void sdo(int degrees) { calls.add("rotation " + degrees); }
        @Implementation public void c() { calls.add("settings"); }
        @Implementation public String[] qpd(String key) { return new String[0]; }
    }

    /** Android's print manager: keeps the adapter the framework would run. */
    @Implements(PrintManager.class)
    public static class TabsPrintManager {
        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            calls.add("print job " + name);
            printed = adapter;
            return null;
        }
    }

    /** The print framework's file; its number is all the engine gets. */
    @Implements(ParcelFileDescriptor.class)
    public static class TabsPrintFile extends ShadowParcelFileDescriptor {
        /**
         * Every descriptor reports 9, whatever file it was opened on.
         */
        @Implementation protected int getFd() { return 9; }
    }

    @Implements(ActivityManager.class)
    public static class TabsActivityManager extends ShadowActivityManager {
        /**
         * The task id is part of the entry, so a test can compare it with activity.getTaskId().
         */
        @Implementation protected void moveTaskToFront(int taskId, int flags) { calls.add("to front " + taskId); }
    }

    /** Android's activity manager: records what an activity starts only if needed. */
    @Implements(Activity.class)
    public static class TabsActivity extends ShadowActivity {
        @Implementation protected boolean startActivityIfNeeded(Intent intent, int requestCode) {
            startedIfNeeded = intent;
            return true;
        }
    }

    CloudPhoneActivity activity;
    ActivityController<?> controller;

    // The logs and singletons are reset before the launch, so anything the launch records or
    // creates belongs to this test.
    @Before
    public void start() throws Exception {
        calls.clear();
        routingIds.clear();
        printed = null;
        startedIfNeeded = null;
        // Each test is a fresh process: no engine client yet, and clicks not held back.
        BrowserClient.instance = null;
        WebNotification.instance = null;
        // The flag is read with a null target, so it is static. Its value would carry from one
        // test to the next unless it is set here.
        Field debounce = DebouncedClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        controller = AppStart.launch("web-ui-host=webui.test");
        activity = (CloudPhoneActivity) controller.get();
    }

    /** The engine sets the page's native peers (mNativeClass, its view) itself, as JNI does. */
    static void engineCreated(PuffinPage page, long peer) throws Exception {
        // The view wrapper and the private mNativeClass get the same peer value. The created
        // callback is fired only after both are set, as the engine would do it.
        page.viewWrapper.nativePtr = peer;
        Field field = PuffinPage.class.getDeclaredField("mNativeClass");
        field.setAccessible(true);
        field.setLong(page, peer);
        page.onBrowserPageDidCreateNativeCallback();
    }

    /** The engine opens a new window (a page without a startup url) and loads url in it. */
    static PuffinPage engineWindow(int openerId, String url) throws Exception {
        // The client hands back the page object for the new window. The test then performs the
        // engine's creation, url and history steps on it.
        PuffinPage page = BrowserClient.instance.createBrowserPageNativeCallback(true, openerId, true, false);
        // calls.size() is never negative, so the peer is at least 100 and never zero.
        engineCreated(page, 100 + calls.size());
        page.onBrowserPageDidSetUrlNativeCallback(url);
        // A single history entry at index 0 leaves nothing to walk back to inside this tab, which
        // is why toolbar back moves on to another tab.
        page.onBrowserUpdateNavigationHistoryNativeCallback(0, new String[]{""}, new String[]{url});
        return page;
    }

    // For callbacks PuffinPage does not expose publicly. The lookup is by exact parameter types,
    // so primitives must be given as boolean.class or int.class, not their wrapper classes.
    static void engineCall(PuffinPage page, String name, Class<?>[] types, Object... args) throws Exception {
        Method method = PuffinPage.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(page, args);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Click handlers may post work to the main looper; idling runs that work before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    ListView menuItem(int position) {
        // Opens the toolbar menu popup, then clicks the row at position, passing the position as
        // the row id too.
        click(R.id.menu);
        // The menu is found through the latest popup window the application shadow recorded.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_list);
        list.performItemClick(null, position, position);
        return list;
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Throws IndexOutOfBoundsException when nothing has been logged.
    String last() {
        return calls.get(calls.size() - 1);
    }

    // Job 1
    @Test
    public void pageEventsShowInToolbar() throws Exception {
        // An opener id of -1 is one that routingIds never maps.
        PuffinPage page = engineWindow(-1, "https://x.test/1");
        page.onBrowserPageDidSetUrlNativeCallback("https://x.test/2");
        page.onBrowserPageDidSetTitleNativeCallback("Second");
        // At 40 the bar is visible and shows 40; at 100 it is hidden as INVISIBLE.
        page.onBrowserPageUpdateProgressNativeCallback(40);
        assertEquals("https://x.test/2", text(R.id.browser_view_url));
        assertEquals("Second", text(R.id.browser_view_title));
        ProgressBar bar = activity.findViewById(R.id.progress_bar_view);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        page.onBrowserPageUpdateProgressNativeCallback(100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The tab's stored url is checked once loading stops, and must then equal the last url the
        // page set.
        page.onBrowserPageDidChangeLoadingStateNativeCallback(false);
        assertEquals("https://x.test/2", activity.tabController.getCurrentTab().url);
    }

    // Job 2
    @Test
    public void engineWindowsBecomeTabsAndCloseReturnsHome() throws Exception {
        PuffinPage home = activity.tabController.getCurrentPage();
        // Home is mapped to 5, so both windows below name home as their opener.
        routingIds.put(home, 5);
        engineCreated(home, 42);
        PuffinPage first = engineWindow(5, "https://x.test/a");
        PuffinPage second = engineWindow(5, "https://x.test/b");
        SingleTabController tabs = activity.tabController;
        // Two windows give two tabs. The home page is held apart and is not counted in tabs.
        assertEquals(2, tabs.tabs.size());
        assertSame(second, tabs.getCurrentPage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.single_tab_toolbar).getVisibility());
        // When the engine closes the current tab, the previous tab, first, is selected.
        second.onBrowserPageWillCloseNativeCallback();
        assertEquals(1, tabs.tabs.size());
        assertSame(first, tabs.getCurrentPage());
        // Closing the last tab empties tabs and returns to the home page, which becomes active
        // again and hides the tab toolbar.
        click(R.id.close_button);
        assertEquals(0, tabs.tabs.size());
        assertSame(home, tabs.getCurrentPage());
        assertTrue(home.active);
        assertEquals(View.GONE, activity.findViewById(R.id.single_tab_toolbar).getVisibility());
    }

    // Job 3: back and forward walk the tab's history, then the tabs, then home
    @Test
    public void toolbarWalksHistoryAndTabs() throws Exception {
        PuffinPage first = engineWindow(-1, "https://x.test/a");
        PuffinPage second = engineWindow(-1, "https://x.test/b");
        SingleTabController tabs = activity.tabController;
        String[] urls = {"https://x.test/b", "https://x.test/c"};
        // Index 1 of two entries means toolbar back can still move within the tab, so it reaches
        // the engine as offset -1.
        second.onBrowserUpdateNavigationHistoryNativeCallback(1, new String[]{"", ""}, urls);
        click(R.id.nav_back);
        assertEquals("history -1", last());
        // At index 0 nothing is left behind in this tab, so the next back moves to the previous
        // tab instead of calling the engine.
        second.onBrowserUpdateNavigationHistoryNativeCallback(0, new String[]{"", ""}, urls);
        click(R.id.nav_back);
        assertSame(first, tabs.getCurrentPage());
        click(R.id.nav_forward);
        assertSame(second, tabs.getCurrentPage());
        // Back on second at index 0 of two entries, forward stays inside the tab's history and
        // reaches the engine as offset 1.
        click(R.id.nav_forward);
        assertEquals("history 1", last());
        // Unlike toolbar back, two system back presses leave no tabs and end on the home tab's
        // page.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, tabs.tabs.size());
        assertSame(tabs.homeTab.page, tabs.getCurrentPage());
    }

    // Job 3: the toolbar menu
    @Test
    public void toolbarMenuOpensAndCopiesLink() throws Exception {
        engineWindow(-1, "https://x.test/m");
        // The menu holds three rows. Row 0 starts the app package asserted below with the url, row
        // 1 starts an ACTION_VIEW through startActivityIfNeeded, and row 2 copies the url to the
        // clipboard.
        assertEquals(3, menuItem(0).getCount());
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.fenvoro.puffin", app.getPackage());
        assertEquals("https://x.test/m", app.getDataString());
        menuItem(1);
        assertEquals(Intent.ACTION_VIEW, startedIfNeeded.getAction());
        assertEquals("https://x.test/m", startedIfNeeded.getDataString());
        menuItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://x.test/m", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // Job 3: Open in app without the Puffin app installed
    @Test
    public void openInAppWithoutPuffinSaysNotInstalled() throws Exception {
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves, so the app's not-installed path runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        engineWindow(-1, "https://x.test/m");
        menuItem(0);
        assertEquals(activity.getString(R.string.puffin_not_installed), ShadowToast.getTextOfLatestToast());
    }

    // Job 4
    @Test
    public void pullToRefreshReloadsPage() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        // The peer makes the page count as created for the engine.
        engineCreated(page, 42);
        PullToRefreshLayout pull = activity.findViewById(R.id.browser_view);
        // Pull to refresh stays disabled until the engine reports a scroll up that it did not
        // handle.
        assertFalse(pull.isEnabled());
        // This callback's name starts with a capital O, and the reflective lookup needs the exact
        // spelling.
        engineCall(page, "OnBrowserPageSetScrollUpAndNotHandledNativeCallback", new Class<?>[]{boolean.class}, true);
        assertTrue(pull.isEnabled());
        long t = SystemClock.uptimeMillis();
        // A press at y=20 followed by a move to y=400 at x=100 is a 380-pixel downward drag.
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 400}}) {
            // The arguments are down time, event time, action, x, y and meta state.
            MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], 100, step[1], 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            pull.dispatchTouchEvent(event);
        }
        assertTrue(calls.contains("reload"));
        assertEquals(View.VISIBLE, pull.spinner.getVisibility());
        // The end of loading hides the refresh spinner.
        page.onBrowserPageDidChangeLoadingStateNativeCallback(false);
        assertEquals(View.GONE, pull.spinner.getVisibility());
        // After navigation to a url on the web UI host, pull to refresh is disabled again.
        page.onNewNavigationNativeCallback("https://webui.test/x", false);
        assertFalse(pull.isEnabled());
    }

    // Job 2: "Open link in new tab" opens an extra tab at the link; Back returns to the page it came from
    @Test
    public void openLinkInNewTab() throws Exception {
        SingleTabController tabs = activity.tabController;
        PuffinPage home = tabs.getCurrentPage();
        home.onBrowserPageDidShowContextMenuNativeCallback(PageDialogsTest.menuData(4, 0, "https://x.test/doc", ""));
        ShadowLooper.idleMainLooper();
        ListView menu = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The first menu row is clicked with the adapter's own id for it.
        menu.performItemClick(null, 0, menu.getAdapter().getItemId(0));
        assertEquals(1, tabs.tabs.size());
        PuffinPage opened = tabs.getCurrentPage();
        assertTrue(opened.active);
        assertFalse(home.active);
        // The new tab's engine page is created only once the client connects, and that creation
        // carries the link url.
        BrowserClient.instance.onClientDidConnectNativeCallback(0);
        assertEquals("create page https://x.test/doc", last());
        activity.onBackPressed();
        assertSame(home, tabs.getCurrentPage());
        assertTrue(home.active);
    }

    // Job 5
    @Test
    public void pageLifeThroughEngineHandshake() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        BrowserClient client = BrowserClient.instance;
        client.onClientDidConnectNativeCallback(0);
        // A page the engine has not created yet is not stopped: the first connect only creates it.
        assertFalse(calls.contains("destroy"));
        // The first connect creates the home page at the web UI's my-apps url.
        assertEquals("create page https://webui.test/my-apps", last());
        assertSame(page, PuffinPage.currentPage);
        // Asking the client for a page with opener -1 returns the page waiting in pendingPage and
        // clears it.
        assertSame(page, client.createBrowserPageNativeCallback(true, -1, false, false));
        assertNull(client.pendingPage);
        engineCreated(page, 42);
        assertTrue(page.viewWrapper.attached);
        assertFalse(page.isNativeDestroyed());
        assertEquals(0, activity.tabController.tabs.size());
        // Pausing and stopping the activity deactivates the page; starting and resuming activates
        // it again.
        controller.pause().stop();
        assertFalse(page.active);
        controller.start().resume();
        assertTrue(page.active);
        // When the engine closes the page, the page is marked natively destroyed.
        page.onBrowserPageWillCloseNativeCallback();
        assertTrue(page.isNativeDestroyed());
        // A page whose native page existed and is gone is stopped on the next connect.
        client.onClientDidConnectNativeCallback(0);
        assertEquals("destroy", last());
        // Destroying the activity also ends with a destroy call to the engine.
        controller.pause().stop().destroy();
        assertEquals("destroy", last());
    }

    // Job 5: two recreations within 10 s show the crash page; its Close destroys the page
    @Test
    public void twoRecreationsShowCrashPage() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        // A fixed clock makes the 10-second window between recreations predictable.
        SystemClock.setCurrentTimeMillis(1_000_000L);
        page.onBrowserPageWillRecreateNativeCallback(8193);
        assertNull(page.transitionOverlay);
        // Advancing 11 s puts the next recreation outside the 10-second window, so the first one
        // no longer counts.
        ShadowLooper.idleMainLooper(11_000, TimeUnit.MILLISECONDS);
        page.onBrowserPageWillRecreateNativeCallback(8195);
        // Neither of these two calls leaves an overlay.
        page.onBrowserPageWillRecreateNativeCallback(1);
        assertNull(page.transitionOverlay);
        // This recreation comes within 10 s of the one before it, so the crash page is shown.
        page.onBrowserPageWillRecreateNativeCallback(8196);
        CrashPageView crash = page.transitionOverlay;
        assertNotNull(crash);
        assertSame(page.container, crash.getParent());
        assertTrue(((TextView) crash.findViewById(R.id.msg)).getText().toString().contains("reason 4"));
        for (int id : new int[] {R.id.checkbox_report_issue, R.id.btn_continue, R.id.btn_close}) {
            assertTrue(((TextView) crash.findViewById(id)).getText().length() > 0);
        }
        // Close removes the overlay from the page and destroys the page in the engine.
        crash.findViewById(R.id.btn_close).performClick();
        assertNull(crash.getParent());
        assertEquals("destroy", last());
    }

    // Job 6
    @Test
    public void showTabNotificationBringsActivityFront() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        routingIds.put(page, 7);
        engineCreated(page, 42);
        // Reporting audio capture on the page posts a notification. Its content intent must
        // resolve to DispatcherActivity.
        engineCall(page, "onBrowserPageAudioCapturerStateChangedNativeCallback",
                new Class<?>[]{int.class, boolean.class}, 3, true);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DispatcherActivity.class.getName(),
                activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Creating the dispatcher with that intent stands for the user tapping the notification.
        // It finishes itself and brings the activity's task to the front.
        DispatcherActivity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, intent).create().get();
        assertTrue(dispatcher.isFinishing());
        assertEquals("to front " + activity.getTaskId(), last());
        assertSame(page, activity.tabController.getCurrentPage());
    }

    // Job 7
    @Test
    public void printRunsAdapterThroughEngine() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        engineCreated(page, 42);
        page.onBrowserPageDidSetTitleNativeCallback("My apps");
        // A print request from the engine starts a job named after the page title.
        page.onBrowserPagePrintPageNativeCallback();
        assertEquals("print job My apps", last());
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        final PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Layout with A4, 300 dpi and no margins reports a document named after the title.
        printed.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override public void onLayoutFinished(PrintDocumentInfo i, boolean changed) { info[0] = i; }
        }, null);
        assertEquals("My apps", info[0].getName());
        final PageRange[][] written = new PageRange[1][];
        final boolean[] cancelled = new boolean[1];
        PrintDocumentAdapter.WriteResultCallback callback = new PrintDocumentAdapter.WriteResultCallback() {
            @Override public void onWriteFinished(PageRange[] pages) { written[0] = pages; }
            @Override public void onWriteCancelled() { cancelled[0] = true; }
        };
        File out = File.createTempFile("print", ".pdf");
        out.deleteOnExit();
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE);
        printed.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, null, callback);
        // PrintAttributes gives A4 in mils as 8270x11690, and the dpi comes from the 300x300
        // resolution. ALL_PAGES reaches the engine as zero ranges.
        assertEquals("print 300 8270x11690 ranges 0", last());
        // Three written pages are reported as the inclusive range 0 to 2.
        page.onPrintPageDoneNativeCallback(true, 3);
        assertEquals(new PageRange(0, 2), written[0][0]);
        // A reconnect cancels a write still running.
        printed.onWrite(new PageRange[]{new PageRange(1, 1)}, fd, null, callback);
        page.onConnected();
        assertEquals("print cancel", last());
        assertTrue(cancelled[0]);
    }

    // Job 8
    @Test
    public void sizeRotationAndDarkModeReachEngine() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        // A surface change to 800x600 sends the size and a page rotation of 0 to the engine.
        page.contentView.surfaceChanged(page.contentView.getHolder(), 1, 800, 600);
        assertTrue(calls.toString(), calls.contains("size 800x600"));
        assertTrue(calls.contains("page rotation 0"));
        // A display rotated by 90 degrees reaches the client as rotation -90 once the
        // configuration changes.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The night qualifier together with a configuration change sets nightMode in the client
        // settings, and those settings are pushed last.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(calls.toString(), calls.contains("rotation -90"));
        assertTrue(BrowserClient.instance.settings.nightMode);
        assertEquals("settings", last());
    }

    // Job 9
    @Test
    public void screenshotIsSavedForTab() throws Exception {
        PuffinPage page = activity.tabController.getCurrentPage();
        Bitmap shot = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        engineCall(page, "onFinishTakeScreenshotNativeCallback", new Class<?>[]{Bitmap.class}, shot);
        // The screenshot is written under the cache dir's screenshots folder as -1.png.
        File file = new File(activity.getCacheDir(), "screenshots/-1.png");
        // The file appears asynchronously, so the test polls up to 100 times at 20 ms, about 2 s.
        // Idling runs any work posted back to the main thread.
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(file.exists());
        // A 200-pixel-wide shot is saved 100 pixels wide.
        assertEquals(100, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }

    // Rule under job 2: a window opened from an earlier tab becomes the selected tab
    @Test
    public void windowFromEarlierTabIsSelected() throws Exception {
        PuffinPage first = engineWindow(-1, "https://x.test/a");
        engineWindow(-1, "https://x.test/b");
        // Toolbar back from b selects a. A window opened after that becomes the current tab and
        // leaves a inactive.
        click(R.id.nav_back);
        assertSame(first, activity.tabController.getCurrentPage());
        PuffinPage third = engineWindow(-1, "https://x.test/c");
        assertSame(third, activity.tabController.getCurrentPage());
        assertEquals("https://x.test/c", text(R.id.browser_view_url));
        assertFalse(first.active);
    }
}
