/*
 * Wraps one page for a tab controller and mirrors the page's url and history through the callbacks
 * it registers for. Each new Tab takes the next TabRegistry id and records it with group 0.
 * Callers set activity, controller, tabType and eventBus before the first loadUrl, since that load
 * builds the page from them; onOpenInNewTab keeps that order for the tabs it makes. Observers hear
 * of closing through onPageClosed.
 */
package com.fenvoro.tab;

import com.fenvoro.lemonade.Describable;
import com.fenvoro.lemonade.NavigationHistoryInfo;
import com.fenvoro.lemonade.IconLink;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.SingleTabController;

import java.util.ArrayList;

import org.chromium.base.ObserverList;

import unnamed.EventDispatcher;
import unnamed.TabRegistry;

/**
 * One tab of a SingleTabController: the page it shows, its url and its navigation history. The
 * home tab builds its page on the first loadUrl; an extra tab is handed the page the engine made.
 */
public class Tab implements PuffinPage.PageLifecycleListener, PuffinPage.PageNavigationListener,
        Describable.Listener {

    /**
     * Told when the tab's page is closed.
     */
    public interface Listener {
        void onTabClosed(Tab tab);
    }

    public final int id;
    public final int groupId = 0;
    public String url;
    public int tabType;
    public boolean isNormal = true;
    /**
     * Null until the first loadUrl; setActive and destroy do nothing while it is null.
     */
    public PuffinPage page;
    /**
     * The page while it is attached to this tab; the page's url is copied here when loading stops.
     */
    public PuffinPage activePage;
    public SingleTabActivity activity;
    public SingleTabController controller;
    public EventDispatcher eventBus;
    /**
     * Null until the page reports a history; canGoBack and canGoForward return false until then.
     */
    public NavigationHistoryInfo history;
    public final ObserverList<Listener> observers = new ObserverList<Listener>();
    public final ArrayList<Object> attachments = new ArrayList<Object>();

    public Tab() {
        id = TabRegistry.count++;
        TabRegistry.entry.store.put(id, groupId);
    }

    /**
     * The first load builds the page, asked of the engine at this url once it is connected; later
     * loads navigate the page.
     */
    public void loadUrl(String url) {
        this.url = url;
        if (page == null) {
            // isNormal is fixed at the first load; later changes to tabType don't reach the page.
            isNormal = tabType != 2;
            page = new PuffinPage(new PuffinPage.Params(activity, controller, -1, isNormal, !isNormal),
                    url, true, null);
            activePage = page;
            // Registering on both observer lists is what brings onPageClosed, onUrlChanged and the
            // history updates to this tab.
            page.screenshotTab = this;
            page.lifecycleObservers.addObserver(this);
            page.navigationObservers.addObserver(this);
        } else {
            page.loadUrl(url);
        }
    }

    public PuffinPage getPage() {
        return page;
    }

    /**
     * An active tab shows its page in the controller's content view.
     */
    public void setActive(boolean active) {
        if (page == null) return;
        page.setActive(active);
        // Deactivating doesn't detach the view; only activation attaches one.
        if (active) controller.attachPageView(page);
    }

    public boolean canGoBack() {
        return history != null && history.mCurrentIndex > 0;
    }

    public boolean canGoForward() {
        // Example: index 2 of 3 entries allows back and not forward, as 2 < 2 is false.
        return history != null && history.mCurrentIndex < history.mUrl.length - 1;
    }

    /**
     * Keeps the tab's url in step after a move through the history.
     */
    public void updateUrl(String url) {
        this.url = url;
    }

    public void destroy() {
        if (page != null) page.destroy();
    }

    @Override
    public void onPageClosed() {
        for (Listener listener : observers) {
            listener.onTabClosed(this);
        }
    }

    @Override
    public void onPageDeactivated() {
    }

    /**
     * Opens url in a new extra tab of this tab's controller and shows it, as a window the engine
     * opens is shown; closing it returns to the tab selected before.
     */
    @Override
    public void onOpenInNewTab(String url) {
        Tab tab = new Tab();
        tab.activity = activity;
        tab.controller = controller;
        tab.tabType = tabType;
        tab.eventBus = EventDispatcher.getInstance(activity);
        // The controller observes the new tab, so it hears when that tab's page closes.
        tab.observers.addObserver(controller);
        tab.loadUrl(url);
        // Read before the list and index change, so this is the tab that was current when the call
        // came.
        Tab previousTab = controller.getCurrentTab();
        controller.tabs.add(tab);
        // The new tab goes last and becomes current; with two tabs already, its index is 2.
        controller.currentTabIndex = controller.tabs.size() - 1;
        // The old tab is deactivated before the new one attaches its page view.
        previousTab.setActive(false);
        tab.setActive(true);
    }

    @Override
    public void onPageActivated() {
    }

    @Override
    public void onNewNavigation(PuffinPage page, String url, boolean replace) {
    }

    @Override
    public void onUrlChanged(PuffinPage page, String url) {
        this.url = url;
    }

    @Override
    public void onNavigationHistoryUpdated(NavigationHistoryInfo info) {
        history = info;
    }

    @Override
    public void onIconLinksSet(IconLink[] icons) {
    }

    @Override
    public void onFaviconUrlChanged(String url) {
    }

    @Override
    public void onTitleChanged(PuffinPage page, String title) {
    }
}
