/*
 * Watches touches on their way to the page without taking them: onInterceptTouchEvent always
 * returns false, so the page still gets every event. It keeps the y of the last down, and the
 * first move far enough below it flips into refreshing, shows the spinner and calls the listener
 * once. While refreshing, touches are not looked at.
 */
package com.fenvoro.singletab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import unnamed.PageRefreshListener;

/**
 * Holds the page; while enabled, a pull down past a threshold starts a refresh and shows a
 * spinner at the top until setRefreshing(false).
 */
public class PullToRefreshLayout extends FrameLayout {
    public PageRefreshListener refreshListener;
    public WeakReference<?> activeTabProvider;
    public boolean refreshing;
    public float downY;
    public final int pullThreshold;
    public final ProgressBar spinner;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight touch slops; for example, a 16 px slop gives a 128 px pull.
        pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        // Added first, so children added later draw above it; setRefreshing brings it to the front
        // when it shows.
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            // Only the first colour is used; an empty call changes nothing.
            spinner.getIndeterminateDrawable().setTint(getContext().getColor(colorResIds[0]));
        }
    }

    public void setOnRefreshListener(PageRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
        if (refreshing) spinner.bringToFront();
    }

    public void setActiveTabProvider(WeakReference<?> activeTabProvider) {
        this.activeTabProvider = activeTabProvider;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, no further pull is measured, so one pull fires the listener once.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward pulls count, as y grows downward; a move from 100 to 300 is a 200
                // px pull.
                if (event.getY() - downY > pullThreshold) {
                    setRefreshing(true);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
                break;
        }
        return false;
    }
}
