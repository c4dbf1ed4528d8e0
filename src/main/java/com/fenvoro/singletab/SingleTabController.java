/*
 * Coordinates one home tab and an ordered list of extra tabs for a single-tab browser activity,
 * and reacts to page callbacks for navigation, loading, fullscreen, downloads and tab closing. The
 * shown tab is chosen by currentTabIndex: -1 means the home tab, and any other value is an index
 * into tabs. getCurrentTab, goBack, updateNavButtons, closeAllTabs and onTabClosed all read or
 * move that index. Most page callbacks act only when they come from the current page or the home
 * page, and they update the toolbar, progress bar and input views owned by the activity. Back
 * navigation walks the current tab's history, then earlier tabs, then closes every extra tab and
 * falls back to the home tab.
 */
package com.fenvoro.singletab;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.lemonade.ClientDelegate;
import com.fenvoro.lemonade.Describable;
import com.fenvoro.lemonade.IconLink;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.NavigationHistoryInfo;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.tab.Tab;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.AlertBuilder;
import unnamed.BackNavigationEvent;
import unnamed.CloudFile;
import unnamed.BrowserDelegate;
import unnamed.DownloadDecisionListener;
import unnamed.DownloadHolder;
import unnamed.DownloadPromptDialog;
import unnamed.DialogFactory;
import unnamed.Downloads;
import unnamed.EventDispatcher;
import unnamed.TheaterControlView;
import unnamed.LinkHandler;
import unnamed.NoOpListener;
import unnamed.PageStateListener;
import unnamed.PendingTypeMap;
import unnamed.PuffinInputView;
import unnamed.SettingsPreferences;
import unnamed.StringUtils;
import unnamed.TabRegistry;
import unnamed.TabTypes;

/**
 * Acts as the listener and host for every page it manages, so one instance receives callbacks from
 * both the home tab's page and each extra tab's page and must tell them apart by comparing page
 * references.
 */
public final class SingleTabController implements PageStateListener, BrowserDelegate, PuffinPage.PageNavigationListener,
        PuffinPage.PageLoadingListener, PuffinPage.FullscreenListener, PuffinPage.ScrollListener, PuffinPage.PageHost,
        PuffinPage.DownloadPromptListener, Tab.Listener {
    public final SingleTabActivity activity;
    public final SingleTabMainView mainView;
    public final PuffinInputView inputView;
    public final LinkHandler linkHandler;
    /**
     * Builds the dialogs the pages of this controller ask for.
     */
    public final DialogFactory dialogHost;

    /**
     * Extra tabs in the order they were opened; when empty, only the home tab exists.
     */
    public final ArrayList<Tab> tabs = new ArrayList<>();
    public final Tab homeTab;
    /**
     * -1 selects the home tab; any value from 0 upward must be a valid index into tabs.
     */
    public int currentTabIndex = -1;
    public final Uri scopeUrl;

    /**
     * The home tab is fully wired to the activity and this controller before loadUrl runs, so
     * callbacks raised by the first load can reach both.
     */
    public SingleTabController(SingleTabActivity activity, SingleTabMainView mainView,
                               PuffinInputView callback, String initialUrl) {
        this.activity = activity;
        this.mainView = mainView;
        this.inputView = callback;
        this.linkHandler = new LinkHandler(activity, activity.browserClient);
        this.dialogHost = new DialogFactory(activity);

        Tab home = new Tab();
        home.url = "";
        this.homeTab = home;
        this.homeTab.activity = activity;
        this.homeTab.controller = this;
        this.homeTab.tabType = TabTypes.resolve(activity);
        this.homeTab.loadUrl(initialUrl);

        this.scopeUrl = null;
    }

    public void hideLoadingUi() {
        Tab current = getCurrentTab();
        // The loading UI is hidden only when the home tab's page is shown and its URL is in scope;
        // extra tabs keep their toolbar and progress bar.
        if (current.page == homeTab.page && isInScope(current.url)) {
            SingleTabMainView view = mainView;
            View overlay = view.animationView;
            // A running animation is cancelled and cleared before hiding the view; with no
            // animation, the overlay is left as it is.
            if (overlay != null && overlay.getAnimation() != null) {
                view.animationView.getAnimation().cancel();
                view.animationView.clearAnimation();
                view.animationView.setVisibility(View.GONE);
            }
            view.mToolBar.setVisibility(View.GONE);
            view.mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Dead pages are torn down but their tabs stay in the list, so indexes and currentTabIndex do
     * not change.
     */
    public void stopInactivePages() {
        if (homeTab.page != null && !homeTab.page.isAlive()) homeTab.destroy();
        for (Tab tab : tabs) {
            if (tab.page != null && !tab.page.isAlive()) tab.destroy();
        }
    }

    /**
     * A null or empty scope puts every URL in scope. Otherwise scheme, authority, port and host
     * must all match, and the path check is a plain prefix test: a scope path "/app" accepts
     * "/app/x" and also "/apple". Android's Uri reports port -1 when none is given, so a URL with
     * an explicit default port does not match a scope without one.
     */
    public boolean isInScope(String url) {
        Uri u = this.scopeUrl;
        if (u == null || u.toString().isEmpty()) return true;
        Uri uri = Uri.parse(url);
        if (!StringUtils.equal(u.getScheme(), uri.getScheme())) return false;
        if (!StringUtils.equal(u.getAuthority(), uri.getAuthority())) return false;
        if (u.getPort() != uri.getPort()) return false;
        if (!StringUtils.equal(u.getHost(), uri.getHost())) return false;
        return uri.getPath().startsWith(u.getPath());
    }

    public void goBack() {
        boolean navigated = false;
        // While an extra tab is selected, exactly one of the three branches below runs, so the
        // home tab's history is used only when the home tab itself is shown.
        if (currentTabIndex >= 0) {
            Tab current = tabs.get(currentTabIndex);
            if (current.canGoBack()) {
                String prevUrl = current.history.getPrevUrl();
                PuffinPage page = current.getPage();
                BackNavigationEvent event = new BackNavigationEvent();
                page.eventBus.post(event);
                // The history step is taken on the page itself; updateUrl then moves the tab's
                // stored URL to the entry read before the step.
                page.c(-1);
                page.removeTransitionOverlay();
                current.updateUrl(prevUrl);
                navigated = true;
            } else if (currentTabIndex > 0) {
                Tab prev = tabs.get(currentTabIndex - 1);
                current.setActive(false);
                prev.setActive(true);
                currentTabIndex--;
                navigated = true;
            } else if (currentTabIndex == 0) {
                closeAllTabs();
                navigated = true;
            }
        }
        if (!navigated && homeTab.canGoBack()) {
            String prevUrl = homeTab.history.getPrevUrl();
            PuffinPage page = homeTab.getPage();
            BackNavigationEvent event = new BackNavigationEvent();
            page.eventBus.post(event);
            page.c(-1);
            page.removeTransitionOverlay();
            homeTab.updateUrl(prevUrl);
            navigated = true;
        }
        // Buttons are refreshed here only while an extra tab is selected; the home tab relies on
        // onNavigationHistoryUpdated.
        if (navigated && hasSelectedTab()) {
            updateNavButtons();
        }
    }

    /**
     * Next is enabled when the shown tab can go forward or a later tab exists. For example, with 3
     * tabs at index 1, next is enabled because 3 - 1 = 2 > 1; at index 2 it depends only on that
     * tab's forward history. On the home tab, any extra tab enables next.
     */
    public void updateNavButtons() {
        PuffinPage page = getCurrentPage();
        if (page == null) return;
        boolean backEnabled = canGoBack();
        int totalTabs = tabs.size();
        boolean nextEnabled;
        if (currentTabIndex < 0) {
            nextEnabled = homeTab.canGoForward() || totalTabs > 0;
        } else {
            Tab current = tabs.get(currentTabIndex);
            nextEnabled = current.canGoForward() || totalTabs - 1 > currentTabIndex;
        }
        mainView.updateToolbar(page, backEnabled, nextEnabled);
    }

    @Override
    public void onNewNavigation(PuffinPage page, String url, boolean checkCss) {
        // Only navigations of the home tab's page change the loading UI; an out-of-scope URL with
        // a hidden toolbar brings the page in with an animation.
        boolean isMainFrame = page == homeTab.page;
        if (isMainFrame) {
            boolean toolbarVisible = mainView.isToolbarVisible();
            if (checkCss || isInScope(url)) {
                hideLoadingUi();
            } else if (!toolbarVisible) {
                mainView.showPageWithAnimation(page);
            }
        }
        // Every new navigation disables mWebView; onScrollUpNotHandled sets it again from passIn.
        mainView.mWebView.setEnabled(false);
    }

    @Override
    public void onUnknownScheme(PuffinPage page, String url) {
        activity.openExternalIntent(page, url);
    }

    @Override
    public void onUrlChanged(PuffinPage page, String url) {
        // Finds the tab that owns the page, starting with the home tab; tab stays null for a page
        // that no tab owns.
        Tab tab = homeTab;
        if (tab.page != page) {
            tab = null;
            for (Tab t : tabs) {
                if (t.page == page) { tab = t; break; }
            }
        }
        // A URL counts as external when it points to the Play Store, or when it uses none of the
        // listed web, internal or script schemes.
        boolean isExternal = url.startsWith("https://play.google.com/store") ||
                !url.startsWith("http://") && !url.startsWith("https://") &&
                !url.startsWith("fenvoro://") && !url.startsWith("about:") &&
                !url.startsWith("javascript:") && !url.startsWith("data:") &&
                !url.startsWith("puffin://") && !url.startsWith("puffins://");
        if (isExternal) {
            if (!url.equals("puffin://test_crash") && tab != null)
                StringUtils.equal(tab.url, url);
        }
        PuffinPage currentPage = getCurrentPage();
        // The toolbar URL is changed only for the page currently shown, so background pages cannot
        // overwrite it.
        if (currentPage == page) {
            mainView.mToolUrlView.setText(url);
        }
    }

    @Override
    public void onLoadingStateChanged(PuffinPage page, boolean isMainFrame) {
        if (getCurrentPage() != page) return;
        // Only sub-frame loading changes for the current page end the refresh indicator.
        if (isMainFrame) return;
        mainView.mWebView.setRefreshing(false);
    }

    @Override
    public void onScrollUpNotHandled(boolean passIn) {
        activity.refreshState();
        mainView.mWebView.setEnabled(passIn);
    }

    @Override
    public void onFullscreenExit() {
        SingleTabActivity a = activity;
        // Orientation is restored only off desktop; the requested orientation is then cleared to
        // UNSPECIFIED.
        if (!LemonUtilities.isDesktop()) {
            a.restoreOrientation();
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        a.getWindowHelper().postFocusTag(false, a, "fullscreen");
        View decorView = a.getWindow().getDecorView();
        // Clears only the four immersive flags and keeps every other system UI flag already set on
        // the decor view.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        if (a.tabController.hasSelectedTab()) {
            a.mainView.mToolBar.setVisibility(View.VISIBLE);
        }
        EventDispatcher dispatcher = a.inputHost;
        if (dispatcher != null) {
            SingleTabInputMainView input = dispatcher.mainView;
            FlashTheaterViewContainer container = input.flashTheaterContainer;
            // When a theater container was added on entering fullscreen, it is removed and the
            // field is reset to null, so a later fullscreen entry builds a fresh one.
            if (container != null) {
                input.mWebContentView.removeView(container);
                input.flashTheaterContainer = null;
                input.showMousePadView();
                // The control container comes back only when a mouse pad or gamepad view exists.
                if (input.hasMousePadView() || input.hasGamepadView()) {
                    View controls = input.mControlContainerView;
                    if (controls != null) {
                        controls.setVisibility(View.VISIBLE);
                        input.mControlContainerView.bringToFront();
                    }
                }
            }
            SingleTabInputMainView toolbarOwner = dispatcher.mainView;
            View toolbar = toolbarOwner.theaterControls;
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
                toolbarOwner.theaterControls.bringToFront();
            }
        }
    }

    @Override
    public void onFullscreenEnter(int videoState) {
        // Only video state 3 builds a theater container; any other state only hides the toolbar
        // and theater controls.
        boolean isFullscreen = videoState == 3;
        SingleTabActivity a = activity;
        a.getWindowHelper().postFocusTag(true, a, "fullscreen");
        if (a.tabController.hasSelectedTab()) {
            SingleTabMainView mv = a.mainView;
            mv.mToolBar.setVisibility(View.GONE);
            mv.mProgressBar.setVisibility(View.GONE);
        }
        EventDispatcher dispatcher = a.inputHost;
        if (dispatcher != null) {
            View toolbar = dispatcher.mainView.theaterControls;
            if (toolbar != null) {
                toolbar.setVisibility(View.INVISIBLE);
            }
            if (isFullscreen) {
                SingleTabInputMainView input = dispatcher.mainView;
                input.flashTheaterContainer = new FlashTheaterViewContainer(input.activity, null);
                input.flashTheaterContainer.setDelegate(input.inputDelegate);
                // The container fills the content view.
                input.mWebContentView.addView(input.flashTheaterContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                input.flashTheaterContainer.bringToFront();
                View hint = input.hintView;
                if (hint != null) {
                    hint.setVisibility(View.INVISIBLE);
                }
                View controls = input.mControlContainerView;
                if (controls != null) {
                    controls.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Removing the callback first leaves at most one pending system UI update, which runs 2000
        // ms after the latest fullscreen entry; nothing is posted while the keyboard detector is
        // paused.
        if (!a.keyboardDetector.paused) {
            Handler handler = a.handler;
            Runnable systemUiRunnable = a.systemUiRunnable;
            handler.removeCallbacks(systemUiRunnable);
            handler.postDelayed(systemUiRunnable, 2000);
        }
    }

    @Override
    public void onDownloadPrompt(PuffinPage page, String url, String mimeType, String suggestedFileName,
                  String userAgent, String referrer, String cookie, long contentLength,
                  String downloadId, int downloadOption) {
        DownloadHolder holder = Downloads.holder;
        // -1 marks a process id not fetched yet; it is read from gpid once and cached on the page.
        if (page.processId == -1) page.processId = page.gpid();
        String instanceId = Integer.toString(page.processId);
        boolean isIncognito = page.isPrivate;

        CloudFile cf = new CloudFile(url, instanceId, mimeType, suggestedFileName,
                userAgent, referrer, cookie, contentLength, downloadId, downloadOption, isIncognito);
        cf.toString();

        ClientDelegate delegate = LemonUtilities.getDelegate();
        boolean isTV = delegate.canDownload(false);

        SingleTabActivity a = activity;

        // The not-supported alert appears only when both canDownload(false) and canDownload(true)
        // are false.
        if (!isTV && !delegate.canDownload(true)) {
            AlertBuilder builder = new AlertBuilder(a);
            builder.setTitle(R.string.tv_dialog_not_supported_title)
                    .setMessage(R.string.tv_dialog_download_not_supported_description)
                    .setPositiveButton(R.string.alert_dialog_ok, new NoOpListener())
                    .show();
        } else {
            // A provider queued under this MIME type is used once and then removed, so a
            // later download with the same key is not routed to it.
            PendingTypeMap pendingMap = holder.pendingTypes;
            CloudFile.CloudProvider provider =
                    (CloudFile.CloudProvider) pendingMap.getOrDefault(mimeType, null);
            if (provider != null) {
                pendingMap.remove(mimeType);
                cf.provider = provider;
            }
            // The download_to_where setting answers the prompt ahead of time: DROPBOX,
            // GOOGLE_DRIVE and ONEDRIVE pick that provider, SHARED_STORAGE and SD_CARD (CloudFile
            // state 3) save on the device at once; ASK (or no setting) leaves it to the prompt.
            String where = SettingsPreferences.getSharedPreferences(a).getString("download_to_where", "ASK");
            boolean onDevice = where.equals("SHARED_STORAGE") || where.equals("SD_CARD");
            if (where.equals("SD_CARD")) {
                cf.state = 3;
            }
            // The setting picks a cloud provider only when none was queued, so a queued provider
            // always takes precedence over download_to_where.
            if (cf.provider == CloudFile.CloudProvider.UNKNOWN && (where.equals("DROPBOX")
                    || where.equals("GOOGLE_DRIVE") || where.equals("ONEDRIVE"))) {
                cf.provider = CloudFile.CloudProvider.valueOf(where);
            }
            // Routing order: a known provider, when cloud download is allowed, goes to cloud
            // storage first, then on-device settings save directly, and everything else opens the
            // prompt. For example, with SD_CARD set but a queued provider, the file still goes to
            // the cloud.
            if (delegate.canDownload(true) && cf.provider != CloudFile.CloudProvider.UNKNOWN) {
                DownloadHolder.checkStorage(a);
                holder.downloadManager.start(cf, cf.provider, page);
            } else if (onDevice) {
                holder.downloadManager.startDownload(cf, page, a);
            } else {
                String name = cf.title;
                DownloadDecisionListener cb = new DownloadDecisionListener(holder, cf, a, page);
                DownloadPromptDialog dlg = new DownloadPromptDialog(a, name, cb);
                dlg.show();
            }
        }
    }

    @Override
    public void onPageFullscreen(PuffinPage page) {
        EventDispatcher inputHost = activity.inputHost;
        if (inputHost == null) return;
        Rect r = new Rect();
        long size = page.esfiv(r);
        SingleTabInputMainView input = inputHost.mainView;
        // The theater button is enabled only when esfiv returns a nonzero value for the rectangle
        // it fills.
        boolean enabled = size != 0L;
        TheaterControlView theaterControls = input.theaterControls;
        if (theaterControls != null) theaterControls.setFlashTheaterBtnEnabled(enabled);
    }

    @Override
    public void onNavigationHistoryUpdated(NavigationHistoryInfo info) {
        hideLoadingUi();
        // hideLoadingUi runs on every history update, but the navigation buttons are refreshed
        // only while an extra tab is selected.
        if (hasSelectedTab()) updateNavButtons();
    }

    @Override
    public void onTabClosed(Tab tab) {
        final ArrayList<Tab> tabList = this.tabs;
        Tab current = null;
        // Tabs that this controller does not hold are ignored, so a repeated close of the same tab
        // does nothing.
        for (Tab t : tabList) {
            if (t == tab) { current = tab; break; }
        }
        if (current == null) return;
        tab.destroy();
        tab.observers.clear();
        tab.attachments.clear();
        TabRegistry.Entry entry = TabRegistry.entry;
        // Each closed tab is also dropped from the shared registry store by its id and group id.
        entry.store.remove(tab.id, tab.groupId);
        tabList.remove(tab);
        // After a close, selection moves to the first remaining tab, not to a neighbour of the
        // closed one, or back to the home tab when none are left.
        if (tabList.size() == 0) {
            homeTab.setActive(true);
            currentTabIndex = -1;
            hideLoadingUi();
        } else {
            Tab next = tabList.get(0);
            next.setActive(true);
            currentTabIndex = 0;
        }
    }

    @Override
    public void onProgressUpdated(PuffinPage page, int progress) {
        SingleTabMainView view = mainView;
        if (view.isToolbarVisible()) {
            // At 100 the bar is hidden but keeps its space (INVISIBLE); below 100 it is shown with
            // the new value.
            view.mProgressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
            view.mProgressBar.setProgress(progress);
        }
        // Home page progress above 20 marks the activity as forced visible and refreshes the
        // connection state.
        if (page == homeTab.page && progress > 20) {
            SingleTabActivity a = activity;
            a.forceVisible = true;
            boolean wasHidden = a.wasHidden;
            a.mainView.updateConnectionState(true, -1, wasHidden, true);
        }
    }

    @Override
    public void onTitleChanged(PuffinPage page, String title) {
        PuffinPage current = getCurrentPage();
        if (current == page) mainView.mToolTitleView.setText(title);
    }

    /**
     * The caller must pass a PuffinPage, because the cast fails for any other Describable.
     */
    public void attachPageView(Describable view) {
        SingleTabMainView mv = mainView;
        Objects.toString(view);
        View containerView = ((PuffinPage) view).container;
        // The container is added only when it has no parent, since Android rejects adding a view
        // that already has one; in both cases it is then raised above the other content views.
        if (containerView.getParent() == null) {
            mv.mWebContentView.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mv.mWebContentView.bringChildToFront(containerView);
    }

    @Override public void onFaviconUrlChanged(String url) {}
    @Override public void onPageShown() {}
    @Override public void onRequestFocus() {}
    @Override public void onPageReady() {}
    @Override public void onIconLinksSet(IconLink[] icons) {}
    @Override public void onScrollStart() {}
    @Override public void onScrollEnd() {}
    @Override public void onCloseWindow() {}
    @Override public void onPageHidden() {}

    /**
     * Any selected extra tab makes back available, because goBack can always step to an earlier
     * tab or close all tabs; only the home tab depends on its own history.
     */
    public boolean canGoBack() {
        if (currentTabIndex >= 0) {
            Tab current = tabs.get(currentTabIndex);
            if (current.canGoBack()) return true;
            if (currentTabIndex > 0) return true;
            if (currentTabIndex == 0) return true;
        }
        if (homeTab.canGoBack()) return true;
        return false;
    }

    public void closeAllTabs() {
        final ArrayList<Tab> tabList = this.tabs;
        // With no extra tabs, the home tab is moved to its first in-scope history entry. For
        // example, with the current index at 4 and the first match at 1, the offset is 1 - 4 = -3.
        if (tabList.isEmpty()) {
            Tab tab = getCurrentTab();
            if (tab == homeTab && tab.page != null) {
                int match = -1;
                String[] urls = tab.history.mUrl;
                for (int i = 0; i < urls.length; i++) {
                    if (isInScope(urls[i])) { match = i; break; }
                }
                if (match >= 0) tab.page.goToHistoryOffset(match - tab.history.mCurrentIndex);
            }
        } else {
            // Each tab is torn down from a copy of the list, and the list is cleared only after
            // the loop has finished.
            ArrayList<Tab> copy = new ArrayList<>(tabList);
            for (Tab tab : copy) {
                tab.destroy();
                tab.observers.clear();
                tab.attachments.clear();
                TabRegistry.Entry entry = TabRegistry.entry;
                entry.store.remove(tab.id, tab.groupId);
            }
            tabList.clear();
            currentTabIndex = -1;
            Tab home = homeTab;
            home.setActive(true);
            // The home page's container is brought to the front so it covers the views of the
            // destroyed tabs.
            attachPageView(home.page);
        }
        hideLoadingUi();
    }

    /**
     * Unlike closeAllTabs, this also destroys the home tab and does not touch the registry store
     * or select any tab.
     */
    public void clearTabs() {
        homeTab.destroy();
        ArrayList<Tab> tabList = this.tabs;
        for (Tab tab : tabList) {
            tab.destroy();
        }
        tabList.clear();
    }

    public PuffinPage getCurrentPage() {
        Tab ct = getCurrentTab();
        Describable content = ct.page;
        // Returns null when the shown tab has no page or holds content other than a PuffinPage, so
        // callers must check for null.
        return (content != null && content instanceof PuffinPage) ? (PuffinPage) content : null;
    }

    public Tab getCurrentTab() {
        // The index is not bounds-checked here; callers rely on currentTabIndex staying valid for
        // tabs.
        return currentTabIndex < 0 ? homeTab : tabs.get(currentTabIndex);
    }

    public boolean hasSelectedTab() {
        return currentTabIndex >= 0;
    }

    public void openPage(PuffinPage page, String url) {
        activity.getWindowHelper().postFocusTag(false, page, url);
    }
}
