/*
 * Shows a floating mouse pad and an on-screen cursor, and turns their gestures into synthetic
 * mouse MotionEvents sent to the EventDispatcher given at construction. The constructor inflates
 * the layout and attaches one listener object, each given this view, to the close button, title
 * bar, cursor, trackpad and wheel. Every dispatch method reads the cursor position through
 * getCursorScreenPosition, builds a one-pointer SOURCE_MOUSE event at indexes 2 and 3 of that
 * result, and hands it to the dispatcher. The public press, move and drag-offset fields are not
 * written by any method here, so they are state for code holding a reference to this view.
 */
package com.fenvoro.mousepad;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabActivity;

import java.util.LinkedList;

import unnamed.EventDispatcher;
import unnamed.RippleAnimation;
import unnamed.RippleView;

public final class MousePadView extends FrameLayout{
    /**
     * Holds the ripple from the most recent startClickAnimation call, together with
     * rippleAnimation below; both are null until that method first runs.
     */
    public RippleView rippleView;
    public RippleAnimation rippleAnimation;
    /**
     * No method in this class reads or writes this field, longPressArmed, cursorMoved or the drag
     * offsets; they are public state for other code holding this view.
     */
    public boolean cursorPressed;
    public boolean cursorMoved;
    public boolean longPressArmed;
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Typed as the empty MouseEventSink but always assigned the constructor's EventDispatcher, so
     * each dispatch casts it back to EventDispatcher to reach dispatchMotionEvent.
     */
    public final MouseEventSink eventSink;
    public final FrameLayout cursorContainer;
    public final TrackpadView trackpadView;
    public final MouseMovableView mouseCursorView;
    public final View mousePadView;
    public final ImageView mouseCursorImage;

    /**
     * The layout must supply every id below with the exact view class each cast expects, or
     * construction fails with a ClassCastException. When isVisible is false only the pad is
     * hidden; the cursor view is left unchanged.
     */
    public MousePadView(SingleTabActivity context, boolean isVisible, EventDispatcher eventSink) {
        super(context);
        this.eventSink = eventSink;

        // Inflating with this as the root attaches the layout's views as children, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.mouse_pad_view, this);

        cursorContainer = (FrameLayout) findViewById(R.id.mouse_pad_view);
        View mouseCloseView = (ImageView) findViewById(R.id.mouse_pad_close);
        MouseMovableView mousePadTitleBar = (MouseMovableView) findViewById(R.id.mouse_pad_title_bar);
        trackpadView = (TrackpadView) findViewById(R.id.track_pad);
        TrackpadWheelView trackpadWheelView = (TrackpadWheelView) findViewById(R.id.track_pad_wheel);
        mouseCursorView = (MouseMovableView) findViewById(R.id.mouse_cursor);
        mousePadView = findViewById(R.id.mouse_pad);
        mouseCursorImage = (ImageView) findViewById(R.id.mouse_cursor_img);

        mousePadView.setVisibility(isVisible
                ? VISIBLE : GONE);

        mouseCloseView.setOnClickListener(new CloseButtonListener(this));
        mousePadTitleBar.listener = new PadDragListener(this);
        mouseCursorView.listener = new CursorStateListener(this);
        trackpadView.listener = new TrackpadController(this);
        trackpadWheelView.listener = new WheelController(this);
    }

    /**
     * Empty marker type; assigning an EventDispatcher to a field of this type compiles only
     * because EventDispatcher implements it.
     */
    public interface MouseEventSink {
    }

    /**
     * Collects pointer lists and settings so the same object can build a down event and then an up
     * event with a shared timestamp and identical pointers.
     */
    public final class MotionEventBuilder {
        public int action;
        public int buttonState;
        public final long downTime;
        public final LinkedList<MotionEvent.PointerProperties> pointerProperties;
        public final LinkedList<MotionEvent.PointerCoords> pointerCoords;

        MotionEventBuilder() {
            // Captured once, so every event this builder makes carries the same time even if the
            // builder is reused.
            downTime = SystemClock.uptimeMillis();
            pointerProperties = new LinkedList<>();
            pointerCoords = new LinkedList<>();
        }

        /**
         * The lists must be the same length, because the count comes from pointerProperties alone.
         * Per MotionEvent.obtain's argument order, 0 goes in as the down time and the captured
         * uptime goes in as the event time. Meta state, precisions, device id, edge flags and
         * flags are all 0.
         */
        public final MotionEvent buildMotionEvent() {
            final int size = pointerProperties.size();

            return MotionEvent.obtain(0, downTime, action, size,
                    pointerProperties.toArray(new MotionEvent.PointerProperties[size]),
                    pointerCoords.toArray(new MotionEvent.PointerCoords[size]),
                    0, buttonState, 0, 0, 0, 0, InputDevice.SOURCE_MOUSE, 0);
        }
    }

    /**
     * Sends a primary-button down followed at once by an up, both at the cursor's position inside
     * this view. The up reuses the builder, so both events share the same pointer objects and
     * timestamp.
     */
    public final void performLeftClick() {
        int[] mousePositionData = new int[4];
        getCursorScreenPosition(mousePositionData);
        MotionEventBuilder builder = new MotionEventBuilder();
        builder.action = MotionEvent.ACTION_DOWN;
        builder.buttonState = MotionEvent.BUTTON_PRIMARY;

        // Indexes 2 and 3 are view-relative integers, so sub-pixel cursor positions reach the
        // event truncated.
        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;

        builder.pointerProperties.add(properties);

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        builder.pointerCoords.add(coords);

        MotionEvent mouseDown = builder.buildMotionEvent();
        EventDispatcher dispatcher = (EventDispatcher) eventSink;
        dispatcher.dispatchMotionEvent(mouseDown);

        builder.action = MotionEvent.ACTION_UP;
        // The up event clears the button state so the receiver sees the primary button as
        // released.
        builder.buttonState = 0;

        MotionEvent mouseUp = builder.buildMotionEvent();
        dispatcher.dispatchMotionEvent(mouseUp);
    }

    /**
     * Same sequence as performLeftClick, but the down event carries BUTTON_SECONDARY.
     */
    public final void performRightClick() {
        int[] mousePositionData = new int[4];
        getCursorScreenPosition(mousePositionData);
        MotionEventBuilder builder = new MotionEventBuilder();
        builder.action = MotionEvent.ACTION_DOWN;
        builder.buttonState = MotionEvent.BUTTON_SECONDARY;

        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.toolType = MotionEvent.TOOL_TYPE_MOUSE;

        builder.pointerProperties.add(properties);

        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        builder.pointerCoords.add(coords);

        MotionEvent mouseDown = builder.buildMotionEvent();
        EventDispatcher dispatcher = (EventDispatcher) eventSink;
        dispatcher.dispatchMotionEvent(mouseDown);

        builder.action = MotionEvent.ACTION_UP;
        builder.buttonState = 0;

        MotionEvent mouseUp = builder.buildMotionEvent();
        dispatcher.dispatchMotionEvent(mouseUp);
    }

    /**
     * Sends a lone ACTION_UP with no buttons held, at the cursor's current point. Each call takes
     * a fresh uptime, so its down time differs from that of the matching dispatchMouseDown.
     */
    public static void dispatchMouseUp(MousePadView mousePadView) {
        int[] mousePositionData = new int[4];
        mousePadView.getCursorScreenPosition(mousePositionData);
        final long downTime = SystemClock.uptimeMillis();

        final LinkedList<android.view.MotionEvent.PointerProperties> pointerPropertiesList = new LinkedList<>();
        final LinkedList<android.view.MotionEvent.PointerCoords> pointerCoordsList = new LinkedList<>();

        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        android.view.MotionEvent.PointerProperties properties = new android.view.MotionEvent.PointerProperties();
        properties.toolType = android.view.MotionEvent.TOOL_TYPE_MOUSE;

        pointerPropertiesList.add(properties);

        android.view.MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        pointerCoordsList.add(coords);

        final int size = pointerPropertiesList.size();

        android.view.MotionEvent mouseUp = android.view.MotionEvent.obtain(0, downTime,
                android.view.MotionEvent.ACTION_UP,
                pointerPropertiesList.size(),
                pointerPropertiesList.toArray(new android.view.MotionEvent.PointerProperties[size]),
                pointerCoordsList.toArray(new android.view.MotionEvent.PointerCoords[size]),
                0, 0,
                0f, 0f,
                0, 0,
                android.view.InputDevice.SOURCE_MOUSE,
                0
        );
        ((EventDispatcher) mousePadView.eventSink).dispatchMotionEvent(mouseUp);
    }

    /**
     * Sends a lone ACTION_DOWN with BUTTON_PRIMARY held. It begins a press that dispatchMouseMove
     * continues and dispatchMouseUp ends, since none of the three dispatches on its own.
     */
    public static void dispatchMouseDown(MousePadView mousePadView) {
        int[] mousePositionData = new int[4];
        mousePadView.getCursorScreenPosition(mousePositionData);
        final long downTime = SystemClock.uptimeMillis();

        final LinkedList<android.view.MotionEvent.PointerProperties> pointerPropertiesList = new LinkedList<>();
        final LinkedList<android.view.MotionEvent.PointerCoords> pointerCoordsList = new LinkedList<>();

        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        android.view.MotionEvent.PointerProperties properties = new android.view.MotionEvent.PointerProperties();
        properties.toolType = android.view.MotionEvent.TOOL_TYPE_MOUSE;

        pointerPropertiesList.add(properties);

        android.view.MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        pointerCoordsList.add(coords);

        final int size = pointerPropertiesList.size();

        android.view.MotionEvent mouseDown = android.view.MotionEvent.obtain(0, downTime,
                android.view.MotionEvent.ACTION_DOWN,
                pointerPropertiesList.size(),
                pointerPropertiesList.toArray(new android.view.MotionEvent.PointerProperties[size]),
                pointerCoordsList.toArray(new android.view.MotionEvent.PointerCoords[size]),
                0, android.view.MotionEvent.BUTTON_PRIMARY,
                0f, 0f,
                0, 0,
                android.view.InputDevice.SOURCE_MOUSE,
                0
        );
        ((EventDispatcher) mousePadView.eventSink).dispatchMotionEvent(mouseDown);
    }

    /**
     * Sends ACTION_MOVE with BUTTON_PRIMARY still set, so the receiver sees a drag rather than a
     * hover. Hover motion with no button goes through dispatchHoverMove instead.
     */
    public static void dispatchMouseMove(MousePadView mousePadView) {
        int[] mousePositionData = new int[4];
        mousePadView.getCursorScreenPosition(mousePositionData);

        final long downTime = SystemClock.uptimeMillis();

        final LinkedList<android.view.MotionEvent.PointerProperties> pointerPropertiesList = new LinkedList<>();
        final LinkedList<android.view.MotionEvent.PointerCoords> pointerCoordsList = new LinkedList<>();

        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        android.view.MotionEvent.PointerProperties properties = new android.view.MotionEvent.PointerProperties();
        properties.toolType = android.view.MotionEvent.TOOL_TYPE_MOUSE;

        pointerPropertiesList.add(properties);

        android.view.MotionEvent.PointerCoords coords = new android.view.MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        pointerCoordsList.add(coords);

        final int size = pointerPropertiesList.size();

        android.view.MotionEvent mouseMove = android.view.MotionEvent.obtain(0, downTime,
                android.view.MotionEvent.ACTION_MOVE,
                pointerPropertiesList.size(),
                pointerPropertiesList.toArray(new android.view.MotionEvent.PointerProperties[size]),
                pointerCoordsList.toArray(new android.view.MotionEvent.PointerCoords[size]),
                0, android.view.MotionEvent.BUTTON_PRIMARY,
                0f, 0f,
                0, 0,
                android.view.InputDevice.SOURCE_MOUSE,
                0
        );
        ((EventDispatcher) mousePadView.eventSink).dispatchMotionEvent(mouseMove);
    }

    /**
     * Sends ACTION_HOVER_MOVE with button state 0, reporting cursor motion while nothing is
     * pressed.
     */
    public final void dispatchHoverMove() {
        int[] mousePositionData = new int[4];
        getCursorScreenPosition(mousePositionData);

        final long downTime = SystemClock.uptimeMillis();

        final LinkedList<android.view.MotionEvent.PointerProperties> pointerPropertiesList = new LinkedList<>();
        final LinkedList<android.view.MotionEvent.PointerCoords> pointerCoordsList = new LinkedList<>();

        final float x = mousePositionData[2];
        final float y = mousePositionData[3];
        android.view.MotionEvent.PointerProperties properties = new android.view.MotionEvent.PointerProperties();
        properties.toolType = android.view.MotionEvent.TOOL_TYPE_MOUSE;

        pointerPropertiesList.add(properties);

        android.view.MotionEvent.PointerCoords coords = new android.view.MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;

        pointerCoordsList.add(coords);

        final int size = pointerPropertiesList.size();

        android.view.MotionEvent mouseHoverMove = android.view.MotionEvent.obtain(0, downTime,
                android.view.MotionEvent.ACTION_HOVER_MOVE,
                pointerPropertiesList.size(),
                pointerPropertiesList.toArray(new android.view.MotionEvent.PointerProperties[size]),
                pointerCoordsList.toArray(new android.view.MotionEvent.PointerCoords[size]),
                0, 0,
                0f, 0f,
                0, 0,
                android.view.InputDevice.SOURCE_MOUSE,
                0
        );
        ((EventDispatcher) eventSink).dispatchMotionEvent(mouseHoverMove);
    }

    /**
     * Pixel distance from the cursor image's corner to the point events are reported at;
     * getCursorScreenPosition adds it to both axes.
     */
    public int getMouseCursorPadding() {
        return getResources().getDimensionPixelSize(R.dimen.mouse_cursor_padding);
    }

    /**
     * This only swaps the cursor image between the pan and default icons. The cursorPressed
     * field is not changed here.
     */
    public void setMousePadScrolling(boolean scrolling) {
        int resource = (scrolling)
                ? R.drawable.icon_cursor_pan
                : R.drawable.icon_cursor_default;
        mouseCursorImage.setImageResource(resource);
    }

    /**
     * Centers a ripple on the cursor view and runs it for 800 ms. The margin is half the gap
     * between the cursor's size and size+stroke, plus the cursor's own margin. Example: cursor
     * width 60, size 40, stroke 4, leftMargin 100 gives (60-44)/2+100 = 108. Before the cursor is
     * laid out its width is 0, so the ripple sits up to half its size left of and above the
     * margin. Each call adds a new RippleView to cursorContainer and replaces both ripple fields.
     */
    public static void startClickAnimation(MousePadView mousePadView){
        int size = LemonUtilities.getDimensionPixelSize(R.dimen.mouse_animation_size);
        int stroke = LemonUtilities.getDimensionPixelSize(R.dimen.mouse_animation_stroke_size);

        mousePadView.rippleView = new RippleView(mousePadView.getContext() , size , size);
        View cursorView = mousePadView.mouseCursorView;
        FrameLayout.LayoutParams cursorLayoutParams = (FrameLayout.LayoutParams) cursorView.getLayoutParams();
        FrameLayout.LayoutParams rippleLayoutParams = new FrameLayout.LayoutParams(size+stroke, size+stroke);
        int rippleViewLeftMargin = (cursorView.getWidth()-size-stroke) / 2 + cursorLayoutParams.leftMargin;
        int rippleViewTopMargin = (cursorView.getHeight()-size-stroke) / 2 + cursorLayoutParams.topMargin;
        rippleLayoutParams.leftMargin = rippleViewLeftMargin;
        rippleLayoutParams.topMargin = rippleViewTopMargin;
        mousePadView.cursorContainer.addView(mousePadView.rippleView, rippleLayoutParams);

        mousePadView.rippleAnimation = new RippleAnimation(mousePadView.rippleView);
        mousePadView.rippleAnimation.setDuration(800);
        mousePadView.rippleView.startAnimation(mousePadView.rippleAnimation);
    }

    /**
     * Places v by its top and left margins, clamped to the range offset through this view's size
     * plus offset. Example: width 1000, offset -20. An x of -50 becomes -20, and an x of 990
     * becomes 980. The upper bound does not subtract v's own size.
     */
    public final void moveViewWithinBounds(float x, float y, int offset, View v) {
        LayoutParams frameParams = (LayoutParams) v.getLayoutParams();
        frameParams.leftMargin = (int) (x);
        frameParams.topMargin = (int) (y);
        // Negative right and bottom margins keep FrameLayout from reducing the space it measures v
        // in as the left and top margins grow, so v keeps its size near the far edges.
        frameParams.rightMargin = -getWidth();
        frameParams.bottomMargin = -getHeight();

        if (frameParams.leftMargin < offset) {
            frameParams.leftMargin = offset;
        } else if (frameParams.leftMargin > getWidth() + offset) {
            frameParams.leftMargin = getWidth() + offset;
        }

        if (frameParams.topMargin < offset) {
            frameParams.topMargin = offset;
        } else if (frameParams.topMargin > getHeight() + offset) {
            frameParams.topMargin = getHeight() + offset;
        }

        v.setLayoutParams(frameParams);
    }

    /**
     * Takes x and y as the full extent of the area. The pad's right edge lands 12 dp left of x,
     * and the pad is centered vertically on y/2. Example: x 1080, pad width 300, 12 dp = 24 px
     * gives leftMargin 756. y 1920, pad height 400 gives topMargin 760.
     */
    public final void layoutMousePad(int x, int y) {
        LayoutParams frameParams = (LayoutParams) mousePadView.getLayoutParams();
        frameParams.leftMargin = x - LemonUtilities.getDimensionPixelSize(R.dimen.mouse_pad_width) - (int) (LemonUtilities.dipToPixels(12));
        frameParams.topMargin = y / 2 - LemonUtilities.getDimensionPixelSize(R.dimen.mouse_pad_height) / 2;
        mousePadView.setLayoutParams(frameParams);

        LayoutParams cursorParams = (LayoutParams) mouseCursorView.getLayoutParams();
        // Subtracting the cursor padding places the reported pointer at x/4, y/4 when the image
        // sits at the cursor view's origin. Integer division truncates, so x 1081 still gives 270.
        cursorParams.leftMargin = x / 4 - LemonUtilities.getDimensionPixelSize(R.dimen.mouse_cursor_padding);
        cursorParams.topMargin = y / 4 - LemonUtilities.getDimensionPixelSize(R.dimen.mouse_cursor_padding);
        mouseCursorView.setLayoutParams(cursorParams);
    }

    // Fills [0..1] with the cursor's screen position and [2..3] with its position inside this view.
    public final void getCursorScreenPosition(int[] mousePositionData) {
        // Screen values come from the image's real on-screen location. View values add the image's
        // offset to the cursor view's translated position, so translation applied to either view
        // counts in both.
        int padding = getMouseCursorPadding();
        int[] mouseCursorImageLocation = new int[2];
        mouseCursorImage.getLocationOnScreen(mouseCursorImageLocation);
        mousePositionData[0] = mouseCursorImageLocation[0] + padding;
        mousePositionData[1] = mouseCursorImageLocation[1] + padding;
        mousePositionData[2] = (int) (mouseCursorImage.getX() + mouseCursorView.getX()) + padding;
        mousePositionData[3] = (int) (mouseCursorImage.getY() + mouseCursorView.getY()) + padding;
    }

    /**
     * Requires a drawable on the cursor image; setMousePadScrolling sets one on each call, but a
     * missing drawable would throw here.
     */
    public int getMouseImageHeight() {
        return mouseCursorImage.getDrawable().getIntrinsicHeight();
    }

    /**
     * Built from the layout margins rather than getX/getY, so it reports the requested position
     * even before the next layout pass. Its width and height come from the last completed layout.
     */
    public Rect getMouseCursorRect() {
        LayoutParams param = (LayoutParams) mouseCursorView.getLayoutParams();
        return new Rect(param.leftMargin, param.topMargin,
                param.leftMargin + mouseCursorView.getWidth(),
                param.topMargin + mouseCursorView.getHeight());
    }

    /**
     * Expressed in this view's own coordinates, so the origin is always 0,0 whatever the view's
     * position on screen.
     */
    public Rect getMouseMoveScreenRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent ev) {
        // Consumes hover move, enter and exit from pointer-class sources so they stop here. Every
        // other generic event, such as scroll, goes to the default handling.
        if (0 != (ev.getSource() & InputDevice.SOURCE_CLASS_POINTER)
                && (ev.getAction() == MotionEvent.ACTION_HOVER_MOVE ||
                ev.getAction() == MotionEvent.ACTION_HOVER_ENTER ||
                ev.getAction() == MotionEvent.ACTION_HOVER_EXIT))
            return true;
        else
            return super.onGenericMotionEvent(ev);
    }
}
