/*
 * A per-context event bus and input host. getInstance keeps one dispatcher per context in a shared
 * map, under a class lock. register and unregister change a list guarded by its own lock; post
 * moves delivery to the main thread, where deliver takes a snapshot of the subscribers and finds
 * annotated one-argument methods by reflection for each event. On the input side, mainView must be
 * set before a mouse mode event arrives, and the current page and the activity's input view are
 * read afresh on each call.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.flashtheater.FlashTheaterViewContainer;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.mousepad.MousePadView;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.SingleTabInputMainView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * One per context (getInstance / get). It is the context's event bus: register puts each
 * {@link EventSubscriber} method of an object on it, and post calls, on the main thread, every
 * registered method whose parameter accepts the event. For a SingleTabActivity it is also the
 * input host (SingleTabActivity.inputHost): the input main view with the mouse pad, gamepad and
 * theater controls, whose mouse events it hands to the current page.
 */
public final class EventDispatcher implements MousePadView.MouseEventSink, Notifier,
        GamepadView.Delegate, FlashTheaterViewContainer.Delegate {
    /**
     * Keyed by the context object; all access goes through getInstance's class lock.
     */
    public static final KeyedMap<Object, EventDispatcher> instances = new KeyedMap<>();

    public final Context context;
    /**
     * Bound to the main looper, so posts made from any thread run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor; changes made during a delivery take effect from the next event
     * on.
     */
    public final ArrayList<Object> subscribers = new ArrayList<>();
    /**
     * Set from outside; the mouse mode handler dereferences it.
     */
    public SingleTabInputMainView mainView;
    public EventDispatcher eventHub;

    public EventDispatcher(Context context) {
        this.context = context;
    }

    public static EventDispatcher getInstance(Context context) {
        synchronized (EventDispatcher.class) {
            // Lookup and insert share one lock, so two threads asking for the same context get the
            // same dispatcher.
            EventDispatcher instance = instances.get(context);
            if (instance == null) {
                instance = new EventDispatcher(context);
                instances.put(context, instance);
            }
            return instance;
        }
    }

    public static EventDispatcher get(Context context) {
        return getInstance(context);
    }

    public final void register(Object subscriber) {
        synchronized (subscribers) {
            // Registering twice is ignored, judged by equals, so a subscriber is listed once.
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public final void unregister(Object subscriber) {
        synchronized (subscribers) {
            // Removes the first equal entry; an unknown subscriber is ignored.
            subscribers.remove(subscriber);
        }
    }

    @Override
    public final void post(Object event) {
        // On the main thread, delivery finishes before post returns; from other threads it is
        // queued and runs later, in the order posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            handler.post(() -> deliver(event));
        }
    }

    public final void deliver(Object event) {
        Object[] targets;
        synchronized (subscribers) {
            // Subscribers are called on this copy without the lock held, so a handler that
            // registers or unregisters does not disturb the loop.
            targets = subscribers.toArray();
        }
        for (Object target : targets) {
            // getMethods returns only public methods, inherited ones included, in no fixed order;
            // every matching method is called, so one subscriber can receive the same event more
            // than once.
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventSubscriber.class)
                        && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        // The subscriber's class may be package-private (FlashMoreMenu).
                        method.setAccessible(true);
                        method.invoke(target, event);
                    } catch (IllegalAccessException e) {
                        // An access failure stops delivery to the remaining subscribers and
                        // surfaces unchecked.
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A handler's own RuntimeException is rethrown as it is, and any other
                        // cause, an Error included, is wrapped; either way the later subscribers
                        // miss the event.
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            }
        }
    }

    /**
     * Mouse events built by the mouse pad go to the current page, which sends them to the engine.
     */
    public final boolean dispatchMotionEvent(MotionEvent event) {
        // Read on each call, so mouse events follow whichever page is current; with no page, the
        // event is reported as unhandled.
        PuffinPage page = PuffinPage.currentPage;
        return page != null && page.handleMouseEvent(event);
    }

    /**
     * Mouse mode (the theater menu's mouse button, the mouse pad's close button) adds or removes
     * the mouse pad of the input main view.
     */
    @EventSubscriber
    public final void onEvent(MouseModeEvent event) {
        // This handler runs only if this dispatcher is itself registered, and mainView must be set
        // by then, or this throws NullPointerException.
        if (event.enabled) {
            mainView.addMousePadView();
        } else {
            mainView.removeMousePadView();
        }
    }

    /**
     * The theater's keyboard button: the soft keyboard opens over the page's input view.
     */
    public final void onKeyboardButtonClick() {
        // With any other context the button does nothing.
        if (context instanceof SingleTabActivity) {
            SingleTabActivity activity = (SingleTabActivity) context;
            // Focus comes first, because showSoftInput acts on a view that has focus; flags 0 asks
            // for neither forced nor implicit mode.
            activity.inputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(activity.inputView, 0);
        }
    }
}
