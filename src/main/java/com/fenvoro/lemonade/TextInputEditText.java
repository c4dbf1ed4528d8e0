/*
 * Text field whose key handling drives KeyActionListener callbacks. Back fires on key release
 * before the IME sees it, Enter and Tab fire on key release, and navigation keys on key press go
 * to the first listener only. On TV, D-pad and back keys from matching sources are returned
 * unhandled before any listener is called.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;

public class TextInputEditText extends EditText {

    public interface KeyActionListener {
        void onBack();

        void onEnter();

        void onTab();

        void onNavigate();
    }

    /**
     * Listeners are called in list order, except onNavigate, which only index 0 receives.
     */
    public final ArrayList<KeyActionListener> keyListeners;

    public TextInputEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        keyListeners = new ArrayList<>();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        // Returning false bypasses EditText's own touch handling, so the field itself acts on no
        // tap.
        return false;
    }

    @Override
    public final boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // On TV, an event whose source has every bit of either mask skips onBack and super for the
        // six D-pad and back codes below, returning false so normal dispatch continues.
        if (LemonUtilities.isTv() && (((event.getSource() & 0x00000301) == 0x00000301)
                                     || ((event.getSource() & 0x00000401) == 0x00000401))) {
            final int keyCode_ = event.getKeyCode();
            if (keyCode_ == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode_ == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode_ == KeyEvent.KEYCODE_DPAD_DOWN
                    || keyCode_ == KeyEvent.KEYCODE_DPAD_LEFT
                    || keyCode_ == KeyEvent.KEYCODE_DPAD_RIGHT
                    || keyCode_ == KeyEvent.KEYCODE_BACK) {
                event.toString();
                return false;
            }
        }

        // Only the release of back notifies listeners, so one press gives one onBack; super still
        // runs afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            for (int i = 0; i < keyListeners.size(); i++) {
                keyListeners.get(i).onBack();
            }
        }

        final boolean handled = super.onKeyPreIme(keyCode, event);
        event.toString();
        return handled;
    }

    // Swallows Enter and Tab; navigation keys are passed to the first listener.
    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Enter and Tab are consumed on press so EditText never acts on them; their listeners fire
        // in onKeyUp instead.
        if (event.getModifiers() == 0 && (keyCode == KeyEvent.KEYCODE_ENTER ||
                                         keyCode == KeyEvent.KEYCODE_TAB)) {
            return true;
        }

        final int modifiers = event.getModifiers();

        // DPAD_UP through DPAD_RIGHT is a contiguous range of codes covering up, down, left and
        // right.
        final boolean navigateKey = (keyCode >= KeyEvent.KEYCODE_DPAD_UP &&
                                (keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT)) ||
                                     (keyCode == KeyEvent.KEYCODE_MOVE_HOME) ||
                                     (keyCode == KeyEvent.KEYCODE_MOVE_END) ||
                                     (keyCode == KeyEvent.KEYCODE_PAGE_UP) ||
                                     (keyCode == KeyEvent.KEYCODE_PAGE_DOWN);

        // Works with Shift or with no modifier; any other modifier, or an empty listener list,
        // falls through to super.
        if ((modifiers == 0 || event.isShiftPressed()) && navigateKey
                && keyListeners.size() > 0) {
            keyListeners.get(0).onNavigate();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Listeners fire only when no modifier is held, and super.onKeyUp runs in every case.
        if (event.getModifiers() == 0) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                for (int i = 0; i < keyListeners.size(); i++) {
                    keyListeners.get(i).onEnter();
                }
            } else if (keyCode == KeyEvent.KEYCODE_TAB) {
                for (int i = 0; i < keyListeners.size(); i++) {
                    keyListeners.get(i).onTab();
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }
}
