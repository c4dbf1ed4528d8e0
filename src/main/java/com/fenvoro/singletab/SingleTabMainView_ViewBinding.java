/*
 * Binds SingleTabMainView's view fields from the given source layout and attaches a click listener
 * to each of the back, forward, menu and close buttons. It is built through ButterKnife's
 * binding-constructor lookup in the SingleTabMainView constructor, with that view as target and
 * its main layout as source. Every lookup finds a view by id in the source and casts it to the
 * field's declared type, passing a string that names the field or handler being bound. The four
 * clickable views are also kept in this object's fields.
 */
package com.fenvoro.singletab;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenvoro.puffinCloudPhone.R;

import unnamed.ViewBindingUtils;

public class SingleTabMainView_ViewBinding implements Unbinder {

    /**
     * The views that received click listeners here, one per handler.
     */
    public final View target_onClickNavBackButton, target_onClickNavForwardButton, target_onClickToolbarMenuButton, target_onClickCloseButton;

    public SingleTabMainView_ViewBinding(final SingleTabMainView target, View source) {
        // Each view is found by id in source and cast to the field's type; the string names the
        // binding it serves.
        target.mWebView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.browser_view, "field 'mWebView'"), R.id.browser_view, "field 'mWebView'", PullToRefreshLayout.class);
        target.mWebContentView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.webview, "field 'mWebContentView'"), R.id.webview, "field 'mWebContentView'", FrameLayout.class);
        target.mControlContainerView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.controlContainer, "field 'mControlContainerView'"), R.id.controlContainer, "field 'mControlContainerView'", FrameLayout.class);
        target.mToolBar = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.single_tab_toolbar, "field 'mToolBar'"), R.id.single_tab_toolbar, "field 'mToolBar'", LinearLayout.class);
        // One lookup serves both the back-button field and its click listener.
        View view = ViewBindingUtils.findView(source, R.id.nav_back, "field 'mToolNavBackButton' and method 'onClickNavBackButton'");
        target.mToolNavBackButton = ViewBindingUtils.castView(view, R.id.nav_back, "field 'mToolNavBackButton'", ImageView.class);
        target_onClickNavBackButton = view;
        // Each listener holds the target and calls its handler, which does nothing while the
        // toolbar is hidden.
        view.setOnClickListener(new NavBackClickAction(target));
        view = ViewBindingUtils.findView(source, R.id.nav_forward, "field 'mToolNavFwdButton' and method 'onClickNavForwardButton'");
        target.mToolNavFwdButton = ViewBindingUtils.castView(view, R.id.nav_forward, "field 'mToolNavFwdButton'", ImageView.class);
        target_onClickNavForwardButton = view;
        view.setOnClickListener(new NavForwardClickAction(target));
        target.mToolTitleView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.browser_view_title, "field 'mToolTitleView'"), R.id.browser_view_title, "field 'mToolTitleView'", TextView.class);
        target.mToolUrlView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.browser_view_url, "field 'mToolUrlView'"), R.id.browser_view_url, "field 'mToolUrlView'", TextView.class);
        // The menu button is bound the same way, and its handler opens the popup only when
        // menuItems has entries.
        view = ViewBindingUtils.findView(source, R.id.menu, "field 'mToolMenuButton' and method 'onClickToolbarMenuButton'");
        target.mToolMenuButton = ViewBindingUtils.castView(view, R.id.menu, "field 'mToolMenuButton'", ImageView.class);
        target_onClickToolbarMenuButton = view;
        view.setOnClickListener(new MenuClickAction(target));
        target.mProgressBar = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.progress_bar_view, "field 'mProgressBar'"), R.id.progress_bar_view, "field 'mProgressBar'", ProgressBar.class);
        target.mConnectionSpinner = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.connection_spinner, "field 'mConnectionSpinner'"), R.id.connection_spinner, "field 'mConnectionSpinner'", ProgressBar.class);
        target.mNoConnectionTextView = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.no_connection_view, "field 'mNoConnectionTextView'"), R.id.no_connection_view, "field 'mNoConnectionTextView'", TextView.class);
        target.mReconnectButton = ViewBindingUtils.castView(ViewBindingUtils.findView(source, R.id.reconnect_button, "field 'mReconnectButton'"), R.id.reconnect_button, "field 'mReconnectButton'", ImageView.class);
        // The close button has no field in SingleTabMainView; only its listener is attached.
        view = ViewBindingUtils.findView(source, R.id.close_button, "method 'onClickCloseButton'");
        target_onClickCloseButton = view;
        view.setOnClickListener(new CloseClickAction(target));
    }
}
