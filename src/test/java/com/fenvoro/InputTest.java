/*
 * Drives input from Android views and from engine callbacks, and checks what reaches the engine.
 * The shadows replace PuffinPage's native input methods and EventForwarder's touch method with
 * recorders that append one line per call to the static calls list, so each test performs a
 * gesture and compares calls with an exact expected sequence. start launches the activity, gives
 * the page a native view pointer and moves focus to the input view. Tests of the mouse pad,
 * gamepad or theater overlays first run placeInputHost, which installs an EventDispatcher host and
 * cycles the activity. BusRecorder listens on the same activity bus.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PageUpdateTask;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.mousepad.MousePadView;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabInputMainView;

import org.chromium.ui.base.EventForwarder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CameraButtonsEvent;
import unnamed.CameraSwitchEvent;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.FlipEvent;
import unnamed.MouseModeEvent;
import unnamed.TheaterControlView;
import unnamed.TouchBubbleView;
import unnamed.ToggleEvent;

/** Issue 8: touch, mouse, keys and IME to the engine; mouse pad, gamepad and theater overlays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InputTest.InputEnginePage.class, InputTest.InputEngineForwarder.class})
public class InputTest {
    // Static because Robolectric creates the shadow instances itself; start clears it so each test
    // sees only its own calls. Mouse and touch entries carry MotionEvent action codes (0 down, 1
    // up, 2 move, 7 hover move) and button states (1 primary, 2 secondary).
    static final List<String> calls = new ArrayList<>();

    /** The engine's side of a page: records what reaches it. */
    @Implements(PuffinPage.class)
    public static class InputEnginePage {
        @Implementation
        protected boolean nativeOnMouseEvent(long timeStampMs, int action, float x, float y, int pointerId,
                float orientation, float tilt, int changedButton, int buttonState, int modifiers, int toolType) {
            // Only the action and button state are logged, so coordinates, pointer data and
            // modifiers of mouse events are not checked.
            calls.add("mouse " + action + " buttons=" + buttonState);
            return true;
        }

        @Implementation
        protected boolean nativeOnMouseWheelEvent(long timeStampMs, int action, float x, float y, int pointerId,
                float orientation, float tilt, float h, float v, int changedButton, int buttonState, int modifiers,
                int toolType) {
            // Only the vertical amount is logged; a scroll axis value of -2 arrives as -2.0.
            calls.add("wheel v=" + v);
            return true;
        }

        @Implementation
        protected void nativeSendKeyboardEvent(int action, int keyCode, int modifiers, String domKey, boolean suppress) {
            // Logs action, key code and modifiers as passed; domKey and the suppress flag are not
            // checked.
            calls.add("key " + action + " " + keyCode + " mod=" + modifiers);
        }

        @Implementation
        protected void nativeSetComposition(String text, int newCursorPosition) {
            calls.add("compose " + text);
        }

        @Implementation
        protected void nativeConfirmComposition(String text, boolean keepSelection) {
            calls.add("commit " + text);
        }

        @Implementation
        protected void nativeExtendSelectionAndDelete(int before, int after) {
            calls.add("delete " + before + "," + after);
        }

        /**
         * The exit button's call to the engine shows up under this label in the theater test.
         */
        @Implementation
        protected void exf() {
            calls.add("exit fullscreen");
        }

        @Implementation
        protected long esfiv(Rect clippingRect) {
            return 1L;
        }

        /**
         * The theater button's click is expected to produce this entry.
         */
        @Implementation
        protected void ntpsfmpsfiv() {
            calls.add("theater");
        }

        @Implementation
        protected void nativeDragTargetDragEnter(String text, float x, float y, float sx, float sy, int op) {
            calls.add("drag enter " + text);
        }

        @Implementation
        protected void nativeDragTargetDragOver(float x, float y, float sx, float sy, int op) {
            calls.add("drag over");
        }

        @Implementation
        protected void nativeDragTargetDrop(String text, float x, float y, float sx, float sy) {
            calls.add("drop " + text);
        }

        /**
         * EventForwarder's long constructor is opened by reflection and given a nonzero handle;
         * the forwarder's touch method is shadowed below, so touches on the page's content reach
         * the recorder.
         */
        @Implementation
        protected EventForwarder nativeGetEventForwarder() throws Exception {
            Constructor<EventForwarder> c = EventForwarder.class.getDeclaredConstructor(long.class);
            c.setAccessible(true);
            return c.newInstance(1L);
        }
    }

    @Implements(EventForwarder.class)
    public static class InputEngineForwarder {
        @Implementation
        protected boolean nativeOnTouchEvent(long nativeEventForwarder, MotionEvent event) {
            calls.add("touch " + event.getActionMasked());
            return true;
        }
    }

    /** Records what is posted on the activity's event bus. */
    public static class BusRecorder {
        /**
         * Keyboard shown and hidden flags, in the order they were posted.
         */
        final List<Boolean> toggles = new ArrayList<>();
        /**
         * flip and switch, in the order their events were posted.
         */
        final List<String> camera = new ArrayList<>();

        @EventSubscriber
        public void onEvent(ToggleEvent event) {
            toggles.add(event.shown);
        }

        @EventSubscriber
        public void onEvent(FlipEvent event) {
            camera.add("flip");
        }

        @EventSubscriber
        public void onEvent(CameraSwitchEvent event) {
            camera.add("switch");
        }
    }

    ActivityController<?> controller;
    CloudPhoneActivity home;
    PuffinPage page;

    @Before
    public void start() throws Exception {
        // Cleared before launch; launching adds nothing to the recorded calls, so the first test
        // can expect an exact list without clearing again.
        calls.clear();
        controller = AppStart.launch("web-ui-host=webui.test");
        home = (CloudPhoneActivity) controller.get();
        page = home.homePage.getCurrentPage();
        // The engine writes the page's native view pointer when it creates the native view, as it
        // writes mNativeClass; nothing in Java sets it.
        page.viewWrapper.nativePtr = 1L;
        // The window gives focus to its focused-by-default view, the PuffinInputView; Robolectric
        // keeps the activity's current focus apart, so it is handed over here.
        home.getWindow().getDecorView().restoreDefaultFocus();
        shadowOf(home).setCurrentFocus(home.getWindow().getCurrentFocus());
    }

    /** A mouse event at (50, 60) with the given buttons and vertical scroll. */
    static MotionEvent mouse(int action, int buttons, float vscroll) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 50;
        c.y = 60;
        // The vertical scroll axis carries the wheel amount used by ACTION_SCROLL; callers pass 0
        // for other actions.
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, vscroll);
        // A single pointer with TOOL_TYPE_MOUSE and SOURCE_MOUSE, so the page takes it as mouse
        // input rather than touch; buttons becomes the button state, and the precisions, device,
        // edge flags and flags are fixed.
        return MotionEvent.obtain(now, now, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    static void touch(View view, long time, int action, float x, float y) {
        // Down time is fixed at 1000 and only the event time varies, so tests choose the gaps that
        // make a tap, a pause or a quick move; coordinates are relative to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, x, y, 0));
    }

    /** Places the input host as a SingleTabActivity that assigns inputHost in setupViews has it. */
    EventDispatcher placeInputHost() {
        // The host is built around the live activity and its own input main view; eventHub is the
        // activity-wide dispatcher that the tests also post to and register on.
        EventDispatcher host = new EventDispatcher(home);
        host.mainView = new SingleTabInputMainView(home, host);
        host.eventHub = EventDispatcher.getInstance(home);
        // Assigning inputHost registers nothing yet; the lifecycle cycle below does that.
        home.inputHost = host;
        // onStart registers the host on the activity's bus and adds the theater button.
        controller.pause().stop().restart().resume();
        // Runs whatever the lifecycle calls queued on the main looper before the test looks at the
        // views.
        ShadowLooper.idleMainLooper();
        return host;
    }

    @Test
    public void touchMouseWheelAndKeysReachEngine() {
        View content = home.inputView.getContentView();
        // A touch marked as touchscreen goes through the EventForwarder and is logged as touch 0,
        // the down action.
        MotionEvent finger = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 40, 0);
        finger.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        content.dispatchTouchEvent(finger);
        // A hover with no buttons is logged as mouse 7; the scroll that follows is logged as wheel
        // v=-2.0.
        content.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_HOVER_MOVE, 0, 0));
        content.dispatchGenericMotionEvent(mouse(MotionEvent.ACTION_SCROLL, 0, -2));
        // Shift-A down, then A up: the expected lines both carry key code 29, with modifiers 1
        // while shift is held and 0 on the release.
        home.inputView.dispatchKeyEvent(
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, KeyEvent.META_SHIFT_ON));
        home.inputView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals(List.of("touch 0", "mouse 7 buttons=0", "wheel v=-2.0", "key 1 29 mod=1", "key 3 29 mod=0"),
                calls);
    }

    @Test
    public void engineShowsKeyboardTypingReachesEngineAndKeyboardIsDetected() throws Exception {
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The notification takes effect on the main looper, so the looper is idled before the soft
        // input state is checked.
        BrowserClient.instance.onReceiveWebNotification("ShowKeyboard");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Each InputConnection call maps to one engine call: setting composing text, committing
        // text, and deleting one character before the cursor.
        InputConnection ic = home.inputView.onCreateInputConnection(new EditorInfo());
        ic.setComposingText("he", 1);
        ic.commitText("hello", 1);
        ic.deleteSurroundingText(1, 0);
        assertEquals(List.of("compose he", "commit hello", "delete 1,0"), calls);

        // The window shrinks under the keyboard: the detector posts it and answers the engine.
        BusRecorder bus = new BusRecorder();
        EventDispatcher.getInstance(home).register(bus);
        View global = home.findViewById(R.id.global_view);
        // Laying the global view out at 2000 and then 1000 pixels high halves its height. The
        // keyboard detector takes that as the keyboard showing, posts a ToggleEvent, and the
        // engine's query then answers true.
        global.layout(0, 0, 1000, 2000);
        global.layout(0, 0, 1000, 1000);
        // The engine's query is private, so reflection calls it as the engine would.
        Method shown = PuffinPage.class.getDeclaredMethod("onBrowserPageIsVirtualKeyboardShownNativeCallback");
        shown.setAccessible(true);
        assertEquals(true, shown.invoke(page));
        // Back releases hide it.
        home.inputView.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(false, shown.invoke(page));
        // One ToggleEvent per change: shown on the shrink, hidden on Back.
        assertEquals(List.of(true, false), bus.toggles);

        // The engine's HideKeyboard notification closes the soft keyboard once the main looper
        // runs.
        BrowserClient.instance.onReceiveWebNotification("HideKeyboard");
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void engineTextInputStatePicksKeyboard() {
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A password field is focused, with the keyboard.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(0L, 2, 0, 0, "", 0, 0, 0, 0, true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        EditorInfo info = new EditorInfo();
        home.inputView.onCreateInputConnection(info);
        // The EditorInfo built for the input connection carries the input type for the focused
        // field; 0xE1 is the value this state must give.
        assertEquals(0xE1, info.inputType);
        // checkInputConnectionProxy answers true while the engine reports a focused text field,
        // and false after focus leaves it.
        assertTrue(home.inputView.checkInputConnectionProxy(null));
        // Focus leaves it.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(0L, 0, 0, 0, "", 0, 0, 0, 0, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(home.inputView.checkInputConnectionProxy(null));
    }

    @Test
    public void mousePadSendsMouseEventsAndCloses() {
        SingleTabInputMainView input = placeInputHost().mainView;
        // Mouse mode on the activity bus makes the input view add the mouse pad to the control
        // container.
        EventDispatcher.getInstance(home).post(new MouseModeEvent(true));
        ShadowLooper.idleMainLooper();
        MousePadView pad = input.mousePadView;
        assertEquals(home.findViewById(R.id.controlContainer), pad.getParent());
        View trackpad = home.findViewById(R.id.track_pad), cursor = home.findViewById(R.id.mouse_cursor);
        // Cleared after setup, so only the gestures below are compared.
        calls.clear();
        // A tap on the trackpad left-clicks; a one-finger move moves the cursor.
        touch(trackpad, 1000, MotionEvent.ACTION_DOWN, 20, 20);
        touch(trackpad, 1100, MotionEvent.ACTION_UP, 20, 20);
        touch(trackpad, 2000, MotionEvent.ACTION_DOWN, 20, 20);
        touch(trackpad, 2050, MotionEvent.ACTION_MOVE, 60, 20);
        touch(trackpad, 2100, MotionEvent.ACTION_UP, 60, 20);
        // The tap, down at 1000 and up 100 ms later, gives a primary press and release. The second
        // touch travels 40 pixels, so instead of clicking it gives a single hover move.
        assertEquals(List.of("mouse 0 buttons=1", "mouse 1 buttons=0", "mouse 7 buttons=0"), calls);
        calls.clear();
        // The wheel scrolls by the finger travel in tens of pixels, sent after a pause.
        View wheel = home.findViewById(R.id.track_pad_wheel);
        // Down at y 500, a move to 400 after 50 ms, then a move to 390 after 250 ms: the one
        // expected entry, v=10.0, matches the first 100-pixel step, and the further 10 pixels are
        // not in the expected list.
        touch(wheel, 3000, MotionEvent.ACTION_DOWN, 5, 500);
        touch(wheel, 3050, MotionEvent.ACTION_MOVE, 5, 400);
        touch(wheel, 3300, MotionEvent.ACTION_MOVE, 5, 390);
        assertEquals(List.of("wheel v=10.0"), calls);
        calls.clear();
        // Dragging the cursor hovers; dragging the title bar moves the pad.
        touch(cursor, 4000, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cursor, 4050, MotionEvent.ACTION_MOVE, 200, 100);
        touch(cursor, 4100, MotionEvent.ACTION_MOVE, 210, 100);
        touch(cursor, 4150, MotionEvent.ACTION_UP, 210, 100);
        // Two cursor moves give a single hover entry with no button pressed.
        assertEquals(List.of("mouse 7 buttons=0"), calls);
        View titleBar = home.findViewById(R.id.mouse_pad_title_bar);
        // The title bar drag goes 10 pixels left (x 100 to 90) and 100 down, so the left margin
        // must end 10 below the pad's starting left.
        int left = pad.mousePadView.getLeft();
        touch(titleBar, 5000, MotionEvent.ACTION_DOWN, 100, 100);
        touch(titleBar, 5050, MotionEvent.ACTION_MOVE, 100, 200);
        touch(titleBar, 5100, MotionEvent.ACTION_MOVE, 90, 200);
        assertEquals(left - 10, ((ViewGroup.MarginLayoutParams) pad.mousePadView.getLayoutParams()).leftMargin);
        calls.clear();
        // Close right-clicks and takes the pad away.
        home.findViewById(R.id.mouse_pad_close).performClick();
        assertEquals(List.of("mouse 0 buttons=2", "mouse 1 buttons=0"), calls);
        assertNull(input.mousePadView);
        assertNull(pad.getParent());
    }

    @Test
    public void longPressOnTrackpadThenMoveDragsWithButtonHeld() {
        SingleTabInputMainView input = placeInputHost().mainView;
        // Adds the pad directly, without going through mouse mode.
        input.addMousePadView();
        ShadowLooper.idleMainLooper();
        View trackpad = home.findViewById(R.id.track_pad);
        calls.clear();
        long t = SystemClock.uptimeMillis();
        touch(trackpad, t, MotionEvent.ACTION_DOWN, 20, 20);
        // The long press starts the 800 ms ripple; when it ends, the pad is in drag mode.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        touch(trackpad, t, MotionEvent.ACTION_MOVE, 60, 20);
        // The press has already been sent during the long press; each move is then sent as a move
        // with the primary button held, and the lift as a release with no buttons.
        touch(trackpad, t + 50, MotionEvent.ACTION_MOVE, 80, 20);
        touch(trackpad, t + 100, MotionEvent.ACTION_UP, 80, 20);
        assertEquals(List.of("mouse 0 buttons=1", "mouse 2 buttons=1", "mouse 2 buttons=1", "mouse 1 buttons=0"), calls);
    }

    @Test
    public void cancelledCursorDragReleasesButtonAndWheelSendsAtRelease() {
        placeInputHost().mainView.addMousePadView();
        ShadowLooper.idleMainLooper();
        View cursor = home.findViewById(R.id.mouse_cursor), wheel = home.findViewById(R.id.track_pad_wheel);
        calls.clear();
        // A long press arms the cursor, the drag holds the button, then the system cancels the gesture.
        long t = SystemClock.uptimeMillis();
        touch(cursor, t, MotionEvent.ACTION_DOWN, 100, 100);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        touch(cursor, t, MotionEvent.ACTION_MOVE, 200, 100);
        touch(cursor, t + 50, MotionEvent.ACTION_MOVE, 210, 100);
        touch(cursor, t + 100, MotionEvent.ACTION_CANCEL, 210, 100);
        // Only the press from the armed long press and a release on CANCEL are expected; a
        // cancelled gesture still lets go of the button.
        assertEquals(List.of("mouse 0 buttons=1", "mouse 1 buttons=0"), calls);
        calls.clear();
        // A quick wheel drag is sent at release, and not with the next drag's first small step.
        touch(wheel, 3000, MotionEvent.ACTION_DOWN, 5, 500);
        touch(wheel, 3050, MotionEvent.ACTION_MOVE, 5, 400);
        // Up 10 ms after a 100-pixel move sends the pending 10.0 at release instead of waiting for
        // a pause.
        touch(wheel, 3060, MotionEvent.ACTION_UP, 5, 400);
        assertEquals(List.of("wheel v=10.0"), calls);
        // A new 5-pixel step must neither resend the last amount nor send a partial one, so the
        // list stays unchanged.
        touch(wheel, 4000, MotionEvent.ACTION_DOWN, 5, 500);
        touch(wheel, 4020, MotionEvent.ACTION_MOVE, 5, 495);
        assertEquals(List.of("wheel v=10.0"), calls);
    }

    @Test
    public void theaterButtonsAndMoreMenuWork() {
        SingleTabInputMainView input = placeInputHost().mainView;
        // The theater button sits over the page and asks the engine for theater mode.
        TheaterControlView button = input.theaterControls;
        assertEquals(input.overlayLayout, button.getParent());
        // The theater button stays disabled until a page update finds a Flash object in view.
        assertFalse(button.flashTheaterButton.isEnabled());
        // The plugin view's update (posted when plugin views change) finds a Flash object in view.
        new PageUpdateTask(page).run();
        assertTrue(button.flashTheaterButton.isEnabled());
        // The click asks the engine for theater mode, which the shadow logs as theater.
        button.flashTheaterButton.performClick();
        // The engine enters theater fullscreen: the theater overlay replaces the controls.
        page.onBrowserPageDidEnterFullscreen(3, false);
        ShadowLooper.idleMainLooper();
        FlashTheaterViewContainer theater = input.flashTheaterContainer;
        // The theater overlay goes onto the webview; its more menu starts invisible, and the more
        // button shows it.
        assertEquals(home.findViewById(R.id.webview), theater.getParent());
        View menu = theater.findViewById(R.id.flashMoreMenu);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        theater.moreButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Camera buttons show while the plugin's camera is on; they flip and switch it.
        BusRecorder bus = new BusRecorder();
        EventDispatcher.getInstance(home).register(bus);
        // CameraButtonsEvent(true) shows the camera buttons in the menu.
        EventDispatcher.getInstance(home).post(new CameraButtonsEvent(true));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.flashMirrorCameraButton).getVisibility());
        // The mirror button posts a FlipEvent and the flip camera button a CameraSwitchEvent,
        // hence flip then switch; the more button is clicked before each choice.
        menu.findViewById(R.id.flashMirrorCameraButton).performClick();
        theater.moreButton.performClick();
        menu.findViewById(R.id.flashFlipCameraButton).performClick();
        assertEquals(List.of("flip", "switch"), bus.camera);
        // Mouse mode brings the mouse pad.
        theater.moreButton.performClick();
        menu.findViewById(R.id.flashMouseButton).performClick();
        assertNotNull(input.mousePadView);
        // The keyboard button opens the soft keyboard over the page.
        theater.moveToKeyboardButton.performClick();
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals(View.INVISIBLE, input.overlayLayout.getVisibility());
        // Exit leaves fullscreen; the engine's answer takes the overlay away.
        theater.moreButton.performClick();
        // Exit clears page.fullscreen at once and calls the engine; the overlay stays until the
        // engine's own exit callback removes it.
        menu.findViewById(R.id.flashExitButton).performClick();
        assertFalse(page.fullscreen);
        page.onBrowserPageDidExitFullscreen();
        assertNull(input.flashTheaterContainer);
        assertNull(theater.getParent());
        // Only two engine calls happen in the whole test: the theater request and the exit.
        assertEquals(List.of("theater", "exit fullscreen"), calls);
    }

    @Test
    public void theaterMenuGamepadButtonTogglesGamepad() {
        EventDispatcher host = placeInputHost();
        SingleTabInputMainView input = host.mainView;
        page.onBrowserPageDidEnterFullscreen(3, false);
        FlashTheaterViewContainer theater = input.flashTheaterContainer;
        View gamepadButton = theater.findViewById(R.id.flashGamepadButton);
        theater.moreButton.performClick();
        // The first click adds the gamepad to the control container, with the host as delegate,
        // the large D-pad visible and the settings hidden; the second click removes it.
        gamepadButton.performClick();
        GamepadView gamepad = input.gamepadView;
        assertEquals(home.findViewById(R.id.controlContainer), gamepad.getParent());
        assertEquals(host, gamepad.delegate);
        assertEquals(View.VISIBLE, gamepad.findViewById(R.id.gamepadDPadLarge).getVisibility());
        assertEquals(View.GONE, gamepad.settingBackground.getVisibility());
        theater.moreButton.performClick();
        gamepadButton.performClick();
        assertNull(input.gamepadView);
        assertNull(gamepad.getParent());
    }

    @Test
    public void engineGesturesShowBubbleHideChromeAndDragAndDrop() throws Exception {
        // A long press shows a touch bubble over the page, which goes when its animation ends.
        page.onGestureEventBeganNativeCallback(4, 50, 60, 0, 0, 0, 0);
        // The bubble is the last child added to the input view.
        View bubble = home.inputView.getChildAt(home.inputView.getChildCount() - 1);
        assertTrue(bubble instanceof TouchBubbleView);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(bubble.getParent());
        // A fling hides the chrome at once.
        View toolbar = home.findViewById(R.id.single_tab_toolbar);
        toolbar.setVisibility(View.VISIBLE);
        // This gesture, with a vertical value of -900, must hide the toolbar once the main looper
        // runs.
        page.onGestureEventBeganNativeCallback(20, 50, 60, 0, 0, 0, -900);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, toolbar.getVisibility());
        // The engine starts a drag on a mouse press; moving and releasing drops the text.
        View content = home.inputView.getContentView();
        // The mouse press goes through before the drag starts, and calls is cleared afterwards, so
        // only the drag sequence is compared.
        content.dispatchTouchEvent(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY, 0));
        Method startDrag = PuffinPage.class.getDeclaredMethod("onBrowserPageStartDraggingNativeCallback",
                String.class, int.class);
        startDrag.setAccessible(true);
        // The engine's drag start is private; reflection calls it with the dragged text.
        startDrag.invoke(page, "dragged", 1);
        calls.clear();
        content.dispatchTouchEvent(mouse(MotionEvent.ACTION_MOVE, MotionEvent.BUTTON_PRIMARY, 0));
        content.dispatchTouchEvent(mouse(MotionEvent.ACTION_UP, 0, 0));
        // During the drag each mouse event still reaches the engine, followed by the drag calls:
        // the move gives drag enter and drag over, and the release gives drop with the dragged
        // text.
        assertEquals(List.of("mouse 2 buttons=1", "drag enter dragged", "drag over", "mouse 1 buttons=0",
                "drop dragged"), calls);
    }
    @Test
    public void draggingTheaterButtonMovesItWithoutClicking() {
        SingleTabInputMainView input = placeInputHost().mainView;
        page.onBrowserPageDidEnterFullscreen(3, false);
        View keyboard = input.flashTheaterContainer.moveToKeyboardButton;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) keyboard.getLayoutParams();
        int right = params.rightMargin;
        touch(keyboard, 1000, MotionEvent.ACTION_DOWN, 300, 400);
        // A 100-pixel move to the left raises the right margin by 100. Because this was a drag and
        // not a tap, the click that would open the keyboard never fires.
        touch(keyboard, 1050, MotionEvent.ACTION_MOVE, 200, 400);
        touch(keyboard, 1100, MotionEvent.ACTION_UP, 200, 400);
        assertEquals(right + 100, params.rightMargin);
        InputMethodManager imm = (InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
