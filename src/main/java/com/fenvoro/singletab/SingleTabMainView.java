/*
 * Drives the single-tab browser UI inside the activity's single_tab_main layout. The constructor
 * binds the layout's views and click handlers through ButterKnife's binding-constructor lookup,
 * then hides the toolbar, spinner and progress bar and disables pull-to-refresh. Callers then push
 * state in: updateConnectionState picks the connection notice, reconnect button and spinner from a
 * state code and sets the reconnecting flag that onBrowserPageUIEvent reads, and updateToolbar
 * fills and shows the toolbar from a PuffinPage. The toolbar button handlers act only while the
 * toolbar is visible, so its visibility also gates navigation, closing and showPageWithAnimation's
 * choice between animating and refreshing.
 */
package com.fenvoro.singletab;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.tab.Tab;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import unnamed.BrowserPageUIEvent;
import unnamed.CollectionUtils;
import unnamed.EventSubscriber;
import unnamed.MenuItemClickListener;
import unnamed.NoConnectionClickListener;
import unnamed.PageRefreshListener;
import unnamed.ReconnectClickListener;
import unnamed.SlideInAnimationListener;
import unnamed.EventDispatcher;

/**
 * MainView class is responsible for the UI
 */
public class SingleTabMainView {

    public final SingleTabActivity activity;
    public final ViewGroup mainLayout;
    /**
     * Null until getAnimationView first inflates it from its ViewStub.
     */
    public ViewGroup animationView;

    @BindView(R.id.browser_view)            PullToRefreshLayout mWebView;
    @BindView(R.id.webview)                 FrameLayout mWebContentView;
    @BindView(R.id.controlContainer)        FrameLayout mControlContainerView;
    @BindView(R.id.single_tab_toolbar)      LinearLayout mToolBar;
    @BindView(R.id.nav_back)                ImageView mToolNavBackButton;
    @BindView(R.id.nav_forward)             ImageView mToolNavFwdButton;
    @BindView(R.id.browser_view_title)      TextView mToolTitleView;
    @BindView(R.id.browser_view_url)        TextView mToolUrlView;
    @BindView(R.id.menu)                    ImageView mToolMenuButton;
    @BindView(R.id.progress_bar_view)       ProgressBar mProgressBar;
    @BindView(R.id.connection_spinner)      ProgressBar mConnectionSpinner;
    @BindView(R.id.no_connection_view)      TextView mNoConnectionTextView;
    @BindView(R.id.reconnect_button)        ImageView mReconnectButton;

    /**
     * Written by updateConnectionState whenever a connection has existed, forced or not; read by
     * onBrowserPageUIEvent.
     */
    public boolean reconnecting = false;

    /**
     * Label and action pairs for the toolbar menu; null or empty makes the menu button do nothing.
     */
    public ArrayList<Pair<String, Runnable>> menuItems;
    public final EventDispatcher tabManager;
    public int connectionState = 0;

    public SingleTabMainView(SingleTabActivity singleTabActivity) {
        activity = singleTabActivity;

        tabManager = EventDispatcher.get(singleTabActivity);

        // Views are bound against this layout, so it must already be in the activity's view
        // hierarchy when this constructor runs.
        mainLayout = (ViewGroup) singleTabActivity.findViewById(R.id.single_tab_main);

        // bind views and click listeners through the generated binding class
        Constructor constructor = ButterKnife.findBindingConstructorForClass(getClass());
        // With no binding constructor found, nothing is bound and the @BindView fields stay null,
        // so the view calls below would throw.
        if (constructor != null) {
            try {
                constructor.newInstance(this, mainLayout);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Unable to invoke " + constructor, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Unable to invoke " + constructor, e);
            } catch (InvocationTargetException e) {
                // Unwraps the binding constructor's own failure: runtime exceptions and errors are
                // rethrown unchanged, any other cause is wrapped.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("Unable to create binding instance.", cause);
            }
        }

        // Hidden until updateConnectionState shows it after a first connection.
        mConnectionSpinner.setVisibility(View.GONE);

        // Hidden until updateToolbar shows it; while hidden, the toolbar click handlers return
        // early.
        mToolBar.setVisibility(View.GONE);

        // The old drawable's bounds are copied to the replacement so it draws in the same area.
        Rect bounds = mProgressBar.getProgressDrawable().getBounds();
        mProgressBar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.progress_bar_loading, null));
        mProgressBar.getProgressDrawable().setBounds(bounds);
        mProgressBar.setVisibility(View.GONE);

        // pull to refresh
        mWebView.setEnabled(false);
        mWebView.setColorSchemeResources(R.color.tintColor);
        // Pull-to-refresh stays disabled here; the listener only runs once something enables it.
        mWebView.setOnRefreshListener(new PageRefreshListener(singleTabActivity));

        mNoConnectionTextView.setOnClickListener(new NoConnectionClickListener(this));
        mReconnectButton.setOnClickListener(new ReconnectClickListener());
    }

    /**
     * A ViewStub can be inflated only once and leaves the hierarchy afterwards, so the inflated
     * view is cached and later calls return it.
     */
    public final ViewGroup getAnimationView() {
        if (animationView == null) {
            animationView = (ViewGroup) ((ViewStub) activity.findViewById(R.id.animation_view_stub)).inflate();
        }
        return animationView;
    }

    /**
     * State codes for updateConnectionState; a code not listed takes the default branch before the
     * first connection and leaves the text unchanged after it.
     */
    final int CONNECTION_STATE_NO_INTERNET = 1;
    final int CONNECTION_STATE_NEED_WIFI_LOGIN = 2;
    final int CONNECTION_STATE_CONNECTING = 4;
    final int CONNECTION_STATE_RECONNECTING = 5;
    final int CONNECTION_STATE_SERVER_BLOCKED = 7;
    final int CONNECTION_STATE_IP_BLOCKED = 8;
    final int CONNECTION_STATE_ACCOUNT_DISABLED = 9;
    final int CONNECTION_STATE_ACCOUNT_TIME_EXPIRED = 10;
    final int CONNECTION_STATE_ACCOUNT_TRAFFIC_EXPIRED = 11;
    final int CONNECTION_STATE_ACCOUNT_TIME_AND_TRAFFIC_EXPIRED = 12;

    final int CONNECTION_STATE_NO_INTERNET_WHILE_BROWSING = 3;

    final int CONNECTION_STATE_LOADING = 0;

    /**
     * Update the connection notice, reconnect button and spinner for the given state.
     */
    public final void updateConnectionState(boolean force, int newState, boolean hasOnConnect, boolean hasEverConnected) {

        // Before any connection the notice is always shown, force is ignored and the spinner is
        // left as it is; the state only picks the text, and blocked or expired states also show
        // the reconnect button.
        if (!hasEverConnected) {
            mNoConnectionTextView.setVisibility(View.VISIBLE);

            mReconnectButton.setVisibility(View.GONE);

            switch (newState) {
                case CONNECTION_STATE_NO_INTERNET_WHILE_BROWSING:
                case CONNECTION_STATE_NO_INTERNET:
                    mNoConnectionTextView.setText(R.string.no_internet_connection);
                    break;
                case CONNECTION_STATE_NEED_WIFI_LOGIN:
                    mNoConnectionTextView.setText(R.string.network_test_result_need_wifi_login);
                    break;
                case CONNECTION_STATE_SERVER_BLOCKED:
                case CONNECTION_STATE_IP_BLOCKED:
                case CONNECTION_STATE_ACCOUNT_DISABLED:
                case CONNECTION_STATE_ACCOUNT_TIME_EXPIRED:
                case CONNECTION_STATE_ACCOUNT_TRAFFIC_EXPIRED:
                case CONNECTION_STATE_ACCOUNT_TIME_AND_TRAFFIC_EXPIRED:
                    mNoConnectionTextView.setText(activity.getString(R.string.server_blocked_error, LemonUtilities.getActivityName()));

                    mReconnectButton.setVisibility(View.VISIBLE);
                    break;
                case CONNECTION_STATE_RECONNECTING:
                case CONNECTION_STATE_CONNECTING:
                // Connecting, reconnecting and any unlisted code all show the connecting text.
                default:
                    mNoConnectionTextView.setText(R.string.connection_connecting);
                    break;
            }
            return;
        }

        // Once a connection has existed, force hides the notice and spinner and stops after
        // recording the reconnecting flag; otherwise both are shown and the switch below picks the
        // text.
        mNoConnectionTextView.setVisibility(force ? View.GONE : View.VISIBLE);
        mReconnectButton.setVisibility(View.GONE);

        mConnectionSpinner.setVisibility(force ? View.GONE : View.VISIBLE);

        // Set before the force check, so even a forced update sets or clears the flag that
        // onBrowserPageUIEvent reads.
        reconnecting = newState == CONNECTION_STATE_RECONNECTING;

        if (force) {
            return;
        }

        // Codes without a case, CONNECTION_STATE_RECONNECTING among them, keep the notice visible
        // with its previous text.
        switch (newState) {
            // Loading hides the notice, reconnect button and progress bar, but the spinner stays
            // visible from the step above.
            case CONNECTION_STATE_LOADING:
                mNoConnectionTextView.setVisibility(View.GONE);
                mReconnectButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                break;
            case CONNECTION_STATE_CONNECTING:
                // hasOnConnect picks the reconnecting text; e.g. newState 4 with hasOnConnect true
                // shows connection_reconnecting, and with false shows connection_connecting.
                if (hasOnConnect) {
                    mNoConnectionTextView.setText(R.string.connection_reconnecting);
                    break;
                } else {
                    mNoConnectionTextView.setText(R.string.connection_connecting);
                    break;
                }
            case CONNECTION_STATE_NO_INTERNET_WHILE_BROWSING:
            case CONNECTION_STATE_NO_INTERNET:
                mNoConnectionTextView.setText(R.string.no_internet_connection);
                break;
            case CONNECTION_STATE_NEED_WIFI_LOGIN:
                mNoConnectionTextView.setText(R.string.network_test_result_need_wifi_login);
                break;
            case CONNECTION_STATE_SERVER_BLOCKED:
            case CONNECTION_STATE_IP_BLOCKED:
            case CONNECTION_STATE_ACCOUNT_DISABLED:
            case CONNECTION_STATE_ACCOUNT_TIME_EXPIRED:
            case CONNECTION_STATE_ACCOUNT_TRAFFIC_EXPIRED:
            case CONNECTION_STATE_ACCOUNT_TIME_AND_TRAFFIC_EXPIRED:

                // The message is formatted with the name from LemonUtilities.getActivityName, and
                // only these blocked or expired states offer the reconnect button.
                mNoConnectionTextView.setText(activity.getString(R.string.server_blocked_error, LemonUtilities.getActivityName()));
                mReconnectButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Update toolbar items based on the current PuffinPage
     *
     * @param page
     */
    public final void updateToolbar(PuffinPage page, boolean canGoBack, boolean canGoForward) {

        // Showing the toolbar also unlocks the click handlers, which return early while it is
        // hidden.
        mToolBar.setVisibility(View.VISIBLE);

        // The page's own results and the caller's flags are OR-ed, so either can enable a button;
        // e.g. page.t() false and canGoBack true enables back.
        boolean navBack = page.t() || canGoBack;
        boolean navForward = page.u() || canGoForward;
        mToolNavBackButton.setEnabled(navBack);
        mToolNavFwdButton.setEnabled(navForward);

        String displayUrl = page.getDisplayUrl();
        // The title view gets the display URL, while the URL view gets the page's raw url field.
        mToolTitleView.setText(displayUrl);

        String url = page.url;
        mToolUrlView.setText(url);
    }

    /**
     * Show the unreliable network notice on page UI events while reconnecting.
     *
     * @param event
     */
    @EventSubscriber
    public void onBrowserPageUIEvent(BrowserPageUIEvent event) {

        // Only while the last non-initial connection update was a reconnect does a page UI event
        // replace the notice with the unreliable-network text and hide the reconnect button.
        if (reconnecting) {
            mNoConnectionTextView.setVisibility(View.VISIBLE);
            mReconnectButton.setVisibility(View.GONE);
            mNoConnectionTextView.setText(R.string.network_not_reliable);
        }
    }

    @OnClick(R.id.close_button)
    public void onClickCloseButton() {
        // Ignored while the toolbar is hidden; updateToolbar is what shows it.
        if (!isToolbarVisible()) {
            return;
        }

        activity.tabController.closeAllTabs();
    }

    @OnClick(R.id.nav_back)
    public void onClickNavBackButton() {
        // Ignored while the toolbar is hidden, like the other toolbar handlers.
        if (!isToolbarVisible()) {
            return;
        }

        activity.tabController.goBack();
    }

    @OnClick(R.id.nav_forward)
    public void onClickNavForwardButton() {
        if (!isToolbarVisible()) {
            return;
        }

        // Forward first tries the active tab's own history, then moves to the next tab in list
        // order; a negative currentTabIndex means the home tab is active and its next tab is
        // tabs[0].
        boolean wentForward = false;
        SingleTabController singleTabController = activity.tabController;

        ArrayList<Tab> tabs = singleTabController.tabs;
        int tabCount = tabs.size();
        int currentTabIndex = singleTabController.currentTabIndex;

        // E.g. index -1, home tab unable to go forward and 3 tabs: tab 0 becomes active and the
        // index becomes 0; with no tabs nothing changes.
        if (0 > currentTabIndex) {
            // select a tab
            Tab homeTab = singleTabController.homeTab;
            if (homeTab.canGoForward()) {
                String nextUrl = homeTab.history.getNextUrl();

                // Before loading the next history URL, a BrowserPageUIEvent is posted on the
                // page's event bus, c(1) is called and the transition overlay is removed.
                PuffinPage tp = homeTab.getPage();
                tp.eventBus.post(new BrowserPageUIEvent());
                tp.c(1);

                tp.removeTransitionOverlay();
                homeTab.updateUrl(nextUrl);
                wentForward = true;
            } else if (tabCount > 0) {
                Tab newTab = tabs.get(0);
                homeTab.setActive(false);
                newTab.setActive(true);
                singleTabController.currentTabIndex = 0;
                wentForward = true;
            }
        }
        else {
            // Here currentTabIndex is taken to be a valid index into tabs.
            Tab currentTab = tabs.get(currentTabIndex);

            if (currentTab.canGoForward()) {
                String nextUrl = currentTab.history.getNextUrl();

                PuffinPage tp = currentTab.getPage();
                tp.eventBus.post(new BrowserPageUIEvent());
                tp.c(1);

                tp.removeTransitionOverlay();
                currentTab.updateUrl(nextUrl);
                wentForward = true;
            } else if (tabCount - 1 > currentTabIndex) {
                Tab newTab = tabs.get(currentTabIndex + 1);
                currentTab.setActive(false);
                newTab.setActive(true);
                singleTabController.currentTabIndex++;
                wentForward = true;
            }
        }

        // Nav buttons are refreshed only after a real step and only when the controller reports a
        // selected tab.
        if (wentForward && singleTabController.hasSelectedTab()) {
            singleTabController.updateNavButtons();
        }
    }

    @OnClick(R.id.menu)
    public void onClickToolbarMenuButton() {
        // With no entries no popup is built.
        if (menuItems == null || menuItems.size() == 0) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout contentView = (FrameLayout) inflater.inflate(R.layout.browser_view_menu, null);
        ListView list = (ListView) contentView.findViewById(R.id.menu_list);
        list.setAdapter(new ArrayAdapter(activity,
                R.layout.browser_view_menu_item, CollectionUtils.firstElements(menuItems)));
        // Measured without constraints so that its measured width can set the popup's width; the
        // height wraps the content.
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        PopupWindow popupWindow = new PopupWindow(contentView, list.getMeasuredWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, the popup can be dismissed by
        // touching outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(mToolMenuButton);
        final PopupWindow finalPopupWindow = popupWindow;
        // The item listener gets both this view and the popup it belongs to.
        list.setOnItemClickListener(new MenuItemClickListener(this, finalPopupWindow));
    }

    public final boolean isToolbarVisible() {
        return mToolBar.getVisibility() == View.VISIBLE;
    }

    public final void showPageWithAnimation(final PuffinPage tp) {

        // slide the animation view in from the right while the toolbar is hidden
        if (!isToolbarVisible()) {
            // Starts one full layout width to the right and slides to its resting place in 200 ms;
            // e.g. a width of 1080 starts 1080 px right.
            Animation slideInRight = new TranslateAnimation(mainLayout.getWidth(), 0, 0, 0);
            slideInRight.setDuration(200);
            slideInRight.setAnimationListener(new SlideInAnimationListener(this, tp));
            // The first call inflates the stub; the second returns the cached view.
            getAnimationView().startAnimation(slideInRight);
            getAnimationView().setVisibility(View.VISIBLE);
        } else {
            // Toolbar already visible, so no animation: back is always enabled here and forward
            // only if page.u() is true.
            updateToolbar(tp, true, false);
        }
    }

    public final void setActiveTabProvider(WeakReference<Object> activeTabProvider){
        mWebView.setActiveTabProvider(activeTabProvider);
    }
}
