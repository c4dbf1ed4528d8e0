/*
 * Tracks the bounds of the current text selection as native code reports them and keeps the host
 * page's selection popup in step. Native code calls onSelectionEvent with an event type and a
 * rectangle: start and stop events copy the rectangle into mSelectionRect, move and up events set
 * and clear mSelecting, and the two delayed-empty events clear the rectangle and post run() 100 ms
 * later. run() hides the popup only if the rectangle is still empty by then, so a rectangle
 * reported in the meantime keeps the popup visible. updatePageSelection pushes the rectangle into
 * the page's edit state and redraws an open popup.
 */
package com.fenvoro.citrus;

import J.N;

import android.graphics.Rect;
import android.os.Handler;

import com.fenvoro.lemonade.PuffinPage;

import org.chromium.base.UserData;
import org.chromium.base.annotations.CalledByNative;

import unnamed.Logger;
import unnamed.NativeViewWrapper;

/**
 * SelectionPopupController handles the selection popup menu, which pops up
 * when user selects text in a page.
 */
public class SelectionPopupController implements UserData, Runnable {
    private static final int MSG_ON_SELECTION_START = 0;
    private static final int MSG_ON_SELECTION_STOP = 1;
    private static final int MSG_ON_SELECTION_RECT_EMPTY_DELAYED = 2;
    private static final int MSG_ON_SELECTION_MOVE = 3;
    private static final int MSG_ON_SELECTION_UP = 4;
    private static final int MSG_ON_HANDLE_SELECTION_START = 5;
    private static final int MSG_ON_HANDLE_SELECTION_STOP = 6;
    private static final int MSG_ON_SELECTION_RECT_RESET = 7;
    private static final int MSG_ON_HANDLE_SELECTION_RECT_EMPTY_DELAYED = 8;
    private static final int SELECTION_BUBBLE_HIDE_DELAY = 100;

    /**
     * No code in this class assigns this field; run() and updatePageSelection cast it to
     * PuffinPage, so it must hold a PuffinPage before any event that reaches them arrives.
     */
    public SelectionHost mSelectionHost;
    public final Handler mHandler;
    public final Rect mSelectionRect;
    public boolean mSelecting;

    public SelectionPopupController(NativeViewWrapper wrapper) {
        mSelectionRect = new Rect();
        N.Ms9i09mf(this, wrapper.nativePtr);
        wrapper.view.setUserData(SelectionPopupController.class, this);
        // The no-argument Handler binds to the Looper of the thread that builds it, so the
        // constructor must run on a thread that has one, and run() later executes on that same
        // thread.
        mHandler = new Handler();
    }

    @Override
    public final void destroy() {
    }

    @CalledByNative
    private void onNativeDestroyed() {
    }

    @Override
    public final void run() {
        if (mSelectionRect.isEmpty()) {
            ((PuffinPage) mSelectionHost).dismissSelectionPopup(true);
        }
    }

    public final void updatePageSelection(boolean clear) {
        PuffinPage page = (PuffinPage) mSelectionHost;

        if (clear) {
            PuffinPage.EditState state = new PuffinPage.EditState();
            page.editState = state;
            state.editStateFlags = 80;
            state.selectedText = "";
        }

        if (page.editState != null) {
            // Assigns the Rect object itself, not a copy, so later set() calls on that
            // controller's rect also change editState.selectionBounds.
            page.editState.selectionBounds = page.selectionPopupController.mSelectionRect;
        }

        if (page.selectionPopupWindow != null) {
            page.dismissSelectionPopup(false);
            page.showSelectionPopup();
        }
    }

    @CalledByNative
    public void onSelectionEvent(int type, int left, int top, int right, int bottom) {
        // A selection with zero width or zero height is widened by one pixel so that
        // Rect.isEmpty() stays false; for example, left = right = 10 gives right = 11, which keeps
        // run() from treating a caret as an empty selection.
        if (left == right) {
            right += 1;
        }

        if (top == bottom) {
            bottom += 1;
        }

        switch (type) {
            case MSG_ON_SELECTION_START:
                mSelectionRect.set(left, top, right, bottom);
                return;
            case MSG_ON_SELECTION_STOP:
                mSelectionRect.set(left, top, right, bottom);
                // During a drag (after MOVE, before UP) the rectangle is stored but the page is
                // not refreshed; the UP event does the refresh instead.
                if (!mSelecting) {
                    updatePageSelection(false);
                }
                return;
            case MSG_ON_SELECTION_RECT_EMPTY_DELAYED:
                mSelectionRect.setEmpty();
                mHandler.postDelayed(this, SELECTION_BUBBLE_HIDE_DELAY);
                return;
            case MSG_ON_SELECTION_MOVE:
                mSelecting = true;
                return;
            case MSG_ON_SELECTION_UP:
                Logger.log("SelectionPopupCtrl", "1");
                mSelecting = false;

                updatePageSelection(false);
                return;
            case MSG_ON_HANDLE_SELECTION_START:
                mSelectionRect.set(left, top, right, bottom);
                return;
            case MSG_ON_HANDLE_SELECTION_STOP:
                mSelectionRect.set(left, top, right, bottom);
                return;
            case MSG_ON_SELECTION_RECT_RESET:
                updatePageSelection(true);
                return;
            case MSG_ON_HANDLE_SELECTION_RECT_EMPTY_DELAYED:
                mSelectionRect.setEmpty();
                mHandler.postDelayed(this, SELECTION_BUBBLE_HIDE_DELAY);
                return;
            default:
                return;
        }
    }

    public interface SelectionHost {
    }
}
