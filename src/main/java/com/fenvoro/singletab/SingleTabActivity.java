/*
 * Hosts one browser tab in its own activity: onCreate inflates the layout, lets the subclass set
 * up views (and, when it sets inputHost, selects the input-aware main view), then builds the
 * SingleTabController and links it to the main view. The activity registers itself with the
 * BrowserClient for connection events and replays the current state and error at once; these
 * callbacks and a delayed hide task decide whether the controls stay on screen. onStart and onStop
 * pair up the tab manager registration, the event hub registration and the tab's active flag, and
 * onDestroy undoes the connection and event-dispatcher registration and clears the tabs.
 */
package com.fenvoro.singletab;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.Describable;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.tab.Tab;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.chromium.base.ThreadUtils;

import unnamed.CopyLinkAction;
import unnamed.DelayedTask;
import unnamed.EventDispatcher;
import unnamed.KeyboardDetector;
import unnamed.KeyedMap;
import unnamed.OpenInBrowserAction;
import unnamed.OpenInPuffinAction;
import unnamed.PuffinInputView;
import unnamed.TheaterControlView;
import unnamed.UiTask;
import unnamed.WebContentLayoutListener;

/**
 * Activity hosting a single tab. Subclasses supply the views, listeners, requests, state refresh
 * and home URL. Connection callbacks decide whether the controls stay visible.
 */
public abstract class SingleTabActivity extends PuffinActivity
        implements BrowserClient.ConnectionListener
{
    public static final int INITIAL_STATE = 0;

    public ViewGroup contentView;
    /**
     * Optional input dispatcher. It has to be assigned during setupViews, because onCreate checks
     * it right after that call to choose which main view to build.
     */
    public EventDispatcher inputHost = null;
    public SingleTabMainView mainView;
    public PuffinInputView inputView;
    public SingleTabController tabController;
    public KeyboardDetector keyboardDetector;

    /**
     * Becomes true once a connection callback hides the controls and is passed to the main view on
     * every connection update.
     */
    public boolean wasHidden = false;
    /**
     * Passed unchanged to the main view with each connection update; this class only reads it.
     */
    public boolean forceVisible = false;
    /**
     * True while the controls are shown; a state-2 change hides them only while this is still
     * true.
     */
    public boolean controlsVisible = true;
    public final Handler handler = new Handler();
    /**
     * Posted 2000 ms after creation to hide the chrome; connection callbacks and onDestroy cancel
     * it, and a page fling runs it at once.
     */
    public final DelayedTask hideChromeTask =
            new DelayedTask(1, this);

    @Override
    public final SingleTabController createSingleTab() {
        return tabController;
    }

    public abstract void setupViews();
    public abstract void setupListeners();
    public abstract void setupRequests();
    public abstract void refreshState();
    public abstract String getHomeUrl();

    /**
     * Switches the window to immersive sticky fullscreen, hiding status and navigation bars, only
     * while the current page is fullscreen and the keyboard detector reports no keyboard.
     */
    public final Runnable systemUiRunnable = new Runnable() {
        public void run() {
            if (isPageFullscreen() && !keyboardDetector.keyboardShown) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        }
    };

    /**
     * Back handling in priority order: leave page fullscreen first, then go back in the tab's
     * history. False means nothing was consumed, and onBackPressed then falls back to the default
     * behavior.
     */
    public boolean goBackIfPossible() {
        PuffinPage page = tabController.getCurrentPage();
        if (page != null && page.fullscreen) {
            page.fullscreen = false;
            page.exf();
            return true;
        }
        if (tabController.canGoBack()) {
            tabController.goBack();
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no current tab or its page is not a PuffinPage.
     */
    public final boolean isPageFullscreen() {
        Tab tab = tabController.getCurrentTab();
        Describable describable = tab != null ? tab.page : null;
        PuffinPage puffinPage = null;
        if (describable instanceof PuffinPage) {
            puffinPage = (PuffinPage) describable;
        }
        return puffinPage != null && puffinPage.fullscreen;
    }

    /**
     * Parses an intent: URI and forces it into a browsable VIEW aimed at the given component. A
     * URI that fails to parse is dropped silently. On API 15 and above the selector parsed from
     * the URI is cleared, so resolution goes by the explicit component. If no activity handles it,
     * a short toast says the app is not installed.
     */
    public final void openUriInApp(String uri, ComponentName currentPackage) {
        Intent intent;
        try {
            intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (Exception err) {
            return;
        }
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(currentPackage);
        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)) {
            intent.setSelector(null);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException err) {
            Toast.makeText(this,
                    getString(R.string.puffin_not_installed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The orientation a fullscreen page locked is given back to the sensor.
     */
    public final void restoreOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * A fling on the page hides the chrome at once instead of waiting for the delayed hide.
     */
    public final void onPageFling() {
        handler.removeCallbacks(hideChromeTask);
        handler.post(hideChromeTask);
    }

    @Override
    public final void onConnected() {
    }

    /**
     * Error 0 hides the controls and records that they were hidden; any other error shows them.
     * The pending hide is cancelled either way so it cannot override this decision later.
     */
    @Override
    public final void onConnectionError(int error) {
        handler.removeCallbacks(hideChromeTask);
        controlsVisible = error != 0;
        if (!controlsVisible) {
            wasHidden = true;
        }
        mainView.updateConnectionState(
                !controlsVisible, error, wasHidden, forceVisible);
    }

    @Override
    public final void onConnectionStateChanged(int connectionState) {
        // State 2 hides controls that are still visible and reports error -1; other states, and
        // state 2 while already hidden, change nothing.
        if (connectionState == 2 && controlsVisible) {
            handler.removeCallbacks(hideChromeTask);
            controlsVisible = false;
            wasHidden = true;
            mainView.updateConnectionState(
                    true, -1, wasHidden, forceVisible);
        }
    }

    @Override
    public final PuffinPage createPage(int contextId) {
        PuffinPage page = null;
        Tab homeTab = tabController.homeTab;
        if (homeTab.page != null
                && !homeTab.page.isNativeDestroyed()
                && homeTab.page.gri() == contextId) {
            page = homeTab.page;
        }
        if (page == null) {
            Iterator<Tab> it = tabController.tabs.iterator();
            while (it.hasNext()) {
                Tab tab = it.next();
                if (tab.page != null
                        && !tab.page.isNativeDestroyed()
                        && tab.page.gri() == contextId) {
                    page = tab.page;
                }
                if (page != null) {
                    return page;
                }
            }
        }
        return page;
    }

    @Override
    public void dismissUploadDialog(boolean reload) {
        super.dismissUploadDialog(reload);
        // When reloading, pages of inactive tabs are stopped before the UI task is posted.
        if (reload) {
            tabController.stopInactivePages();
        }
        ThreadUtils.runOnUiThread(new UiTask(1, this));
    }

    @Override
    public final void onBackPressed() {
        if (!goBackIfPossible()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.single_tab_activity, null);
        setContentView(contentView);
        setupViews();

        // With an input host, the input main view and the host are linked to each other.
        if (inputHost != null) {
            SingleTabInputMainView inputMainView = new SingleTabInputMainView(this, inputHost);
            mainView = inputMainView;
            inputHost.mainView = inputMainView;
        } else {
            mainView = new SingleTabMainView(this);
        }
        inputView = new PuffinInputView(this);
        tabController = new SingleTabController(
                this,
                mainView,
                inputView,
                getHomeUrl());
        // The main view holds the controller only through a weak reference.
        mainView.setActiveTabProvider(new WeakReference(tabController));

        // On Lollipop and later, the recents entry takes its name and icon from the intent extras,
        // unless sourcePackage names a launching package. A Base64 or bitmap decoding failure
        // leaves the icon null, so the description then carries only the name.
        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String sourcePackage = extras.getString("sourcePackage", "");
                // Only set a task description when not launched from another package.
                if (sourcePackage == null || sourcePackage.isEmpty()) {
                    String name = extras.getString("name");
                    Bitmap icon = null;
                    String serializedIcon = extras.getString("icon");
                    if (serializedIcon != null && !serializedIcon.isEmpty()) {
                        try {
                            byte[] decodedIcon =
                                    Base64.decode(serializedIcon, Base64.DEFAULT);
                            icon = BitmapFactory.decodeByteArray(
                                    decodedIcon, 0, decodedIcon.length);
                        } catch (Exception e) {
                        }
                    }
                    setTaskDescription(new ActivityManager.TaskDescription(
                            name,
                            icon));
                }
            }
        }

        keyboardDetector = new KeyboardDetector(this);
        // Each layout pass feeds the global view's height to the keyboard detector, whose
        // keyboardShown flag systemUiRunnable reads.
        findViewById(R.id.global_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View view, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                keyboardDetector.onLayoutHeight(
                        SingleTabActivity.this,
                        bottom - top
                );
            }
        });
        // The current state and error are replayed right after registering so the controls match
        // the connection before any change arrives. The error call runs last, so its result
        // decides visibility; the hide task is queued only afterwards.
        browserClient.connectionListeners.addObserver(this);
        onConnectionStateChanged(browserClient.connectionState);
        onConnectionError(browserClient.connectionError);
        handler.postDelayed(hideChromeTask, 2000);

        // Menu entries pair a label with its action. The open-in-browser entry is left out when
        // the application's package name contains the checked substring.
        ArrayList actions = new ArrayList<>();
        actions.add(new Pair(
                getString(R.string.open_in_puffin),
                new OpenInPuffinAction(
                        2,
                        this)));
        if (!LemonUtilities.context.getPackageName().contains("puffinPlus")) {
            actions.add(new Pair(
                    getString(R.string.open_in_browser),
                    new OpenInBrowserAction(
                            2,
                            this)));
        }
        actions.add(new Pair(
                getString(R.string.cmenu_copy_link),
                new CopyLinkAction(
                        2,
                        this)));
        mainView.menuItems = actions;

        // Each activity gets its own EventDispatcher from getInstance(this); onDestroy removes it
        // again.
        if (this.inputHost != null) {
            inputHost.getClass();
            EventDispatcher eventManager = EventDispatcher.getInstance(this);
            inputHost.eventHub = eventManager;
        }
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending hide and stops connection callbacks before the tabs are cleared.
        handler.removeCallbacks(hideChromeTask);
        browserClient.connectionListeners.removeObserver(this);
        if (inputHost != null) {
            inputHost.getClass();
            KeyedMap<Object, EventDispatcher> instances = EventDispatcher.instances;
            // The instance map is shared by every activity, so the removal is done under the
            // EventDispatcher class lock.
            synchronized (EventDispatcher.class) {
                EventDispatcher.instances.remove(this);
            }
        }
        tabController.clearTabs();
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Intents without a data URI leave the current page untouched.
        Uri uri = intent.getData();
        if (uri != null) {
            tabController.getCurrentTab().loadUrl(uri.toString());
        }
    }

    @Override
    public final void onPause() {
        if (inputHost != null) {
            inputHost.getClass();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (inputHost != null) {
            inputHost.getClass();
        }
    }

    @Override
    public void onStart() {
        // Refreshes subclass state, releases any orientation lock and marks the current tab
        // active; onStop undoes these steps in reverse order.
        super.onStart();
        refreshState();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        tabController.getCurrentTab().setActive(true);
        mainView.tabManager.register(mainView);
        if (inputHost != null) {
            EventDispatcher eventDispatcher = inputHost;
            eventDispatcher.eventHub.register(eventDispatcher);
            // Create the theater controls once per input main view.
            if (eventDispatcher.mainView.theaterControls == null) {
                SingleTabInputMainView mainView = eventDispatcher.mainView;
                mainView.theaterControls = new TheaterControlView(
                        mainView.activity,
                        mainView.inputDelegate,
                        new WeakReference(mainView)
                );
                mainView.theaterControls.setFlashTheaterBtnVisibility(true);
                mainView.theaterControls.setFlashTheaterBtnEnabled(false);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.leftMargin = 0;
                layoutParams.bottomMargin = 0;
                mainView.overlayLayout.addView(mainView.theaterControls, layoutParams);
                mainView.mWebContentView.addOnLayoutChangeListener(
                        new WebContentLayoutListener(mainView));
                mainView.mControlContainerView.addOnLayoutChangeListener(
                        new MousePadResizeListener(
                                mainView));
            }
        }
    }

    @Override
    public void onStop() {
        // Unregisters from the event hub and the tab manager in the reverse of onStart's order
        // before the activity stops.
        if (inputHost != null) {
            EventDispatcher eventDispatcher = inputHost;
            eventDispatcher.eventHub.unregister(eventDispatcher);
        }
        mainView.tabManager.unregister(mainView);
        tabController.getCurrentTab().setActive(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onStop();
    }

}
