/*
 * Shows browser pages on an Android SurfaceView backed by a native peer, whose handle mNativeClass
 * is made in the constructor and freed in finalize. Pages are added, removed and made active on
 * that peer through their own native handles, and the active page receives touch and generic
 * motion input. Surface lifecycle callbacks pass the surface and its size to native code and
 * publish each new size to surfaceObservable observers, or 0 by 0 when the surface is destroyed.
 * Sizes are kept in pixels and sent together with the display density.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Objects;
import java.util.Observable;

import org.chromium.ui.base.ActivityWindowAndroid;
import org.chromium.ui.base.WindowAndroid;

import unnamed.ViewSize;
import unnamed.UserInteractionEvent;

public class PuffinContentView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Immutable width and height pair handed to surface observers.
     */
    public final class SurfaceSize {
        public final int width;
        public final int height;

        public SurfaceSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final class SurfaceSizeObservable extends Observable {
        /**
         * setChanged must come before notifyObservers, otherwise java.util.Observable notifies
         * nobody.
         */
        public final void publish(SurfaceSize data) {
            setChanged();
            notifyObservers(data);
        }
    }

    private long mNativeClass;
    /**
     * Pixel size last set by setContentSize or surfaceChanged; it starts at 0 by 0.
     */
    public ViewSize size = new ViewSize(0, 0);
    /**
     * Null means motion and touch input go unhandled; removePage clears it when the active page is
     * removed.
     */
    public PuffinPage activePage = null;
    public SurfaceSizeObservable surfaceObservable = null;

    public PuffinContentView(Context context) {
        super(context);
        getHolder().addCallback(this);
        // The native peer is bound to a new ActivityWindowAndroid for this context, and its handle
        // is passed to every native call below.
        mNativeClass = nativeInit(new ActivityWindowAndroid(context));
        surfaceObservable = new PuffinContentView.SurfaceSizeObservable();
    }

    public final void addPage(PuffinPage page) {
        this.nativeAddPage(this.mNativeClass, page.getNativeClass());
    }

    public final void removePage(PuffinPage page) {
        // Clearing activePage first stops input from being routed to a page the native side no
        // longer holds.
        if (page == this.activePage) {
            this.activePage = null;
        }
        this.nativeRemovePage(this.mNativeClass, page.getNativeClass());
    }

    /**
     * Stores the pixel size and sends it with the current density; syncContentSize later sends
     * this stored size again.
     */
    public final void setContentSize(int width, int height) {
        float scale = LemonUtilities.getDensity();
        this.size = (new ViewSize(width, height));
        this.nativeUpdateContentSizeAndScale(this.mNativeClass, width, height, scale);
    }

    public final void syncContentSize() {
        float scale = LemonUtilities.getDensity();
        this.size.toString();
        this.nativeUpdateContentSizeAndScale(this.mNativeClass, this.size.width, this.size.height, scale);
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // No other method here calls nativeDestroy, so the native peer is released only when the
        // view is collected.
        this.nativeDestroy(this.mNativeClass);
    }

    public long getNativeClass() {
        return this.mNativeClass;
    }

    public ViewSize getSize() {
        return this.size;
    }

    public ViewSize getSizeDip() {
        float scale = LemonUtilities.getDensity();
        // Converts pixels to density-independent units by dividing and truncating; 1080 by 1920 at
        // density 2.625 gives 411 by 731.
        return new ViewSize((int)((float)this.size.width / scale), (int)((float)this.size.height / scale));
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if (this.activePage == null) {
            return false;
        } else {
            UserInteractionEvent onUserInteractionEvent = new UserInteractionEvent();
            this.activePage.eventBus.post(onUserInteractionEvent);
            int action = event.getAction();
            // Down and up, and from API 23 also button press and release, are consumed here and
            // never reach handleMouseEvent. Every event still posts a UserInteractionEvent before
            // this check.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP && (!LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.M) || action != MotionEvent.ACTION_BUTTON_PRESS && action != MotionEvent.ACTION_BUTTON_RELEASE)) {
                return this.activePage.handleMouseEvent(event);
            } else {
                return true;
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // With no active page the touch is reported as unhandled, so it can go on to other views.
        return this.activePage == null ? false : this.activePage.handleTouchEvent(event);
    }

    public void setActivePage(PuffinPage page) {
        this.activePage = page;
        // page must be non-null, because its native handle is read here.
        this.nativeSetActivePage(this.mNativeClass, page.getNativeClass());
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LemonUtilities.getDensity();
        Objects.toString(holder.getSurface());
        this.toString();
        // The stored size is updated before observers and syncContentSize run, so both see the new
        // width and height, and the content size ends up equal to the surface size.
        this.size = new ViewSize(width, height);
        PuffinContentView.SurfaceSize surfaceSize = new PuffinContentView.SurfaceSize(width, height);
        this.surfaceObservable.publish(surfaceSize);
        // Settings are reloaded on every surface change, before native code receives the new
        // surface.
        BrowserClient.instance.loadSettings();
        nativeSurfaceChanged(this.mNativeClass, holder.getSurface(), format, width, height, LemonUtilities.getDensity());
        this.syncContentSize();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        this.toString();
        nativeSurfaceCreated(this.mNativeClass);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.toString();
        PuffinContentView.SurfaceSize surfaceSize = new PuffinContentView.SurfaceSize(0, 0);
        // Observers see 0 by 0 when the surface goes away.
        this.surfaceObservable.publish(surfaceSize);
        long nc = this.mNativeClass;
        // A zero handle means there is no native peer, so the native call is skipped.
        if (nc != 0L) {
            this.nativeSurfaceDestroyed(nc);
        }
    }

    public PuffinPage getActivePage() {
        return activePage;
    }

    private native long nativeInit(WindowAndroid windowAndroid);
    private native void nativeDestroy(long nativeInstance);
    private native void nativeSurfaceCreated(long nativeInstance);
    private native void nativeSurfaceDestroyed(long nativeInstance);
    private native void nativeSurfaceChanged(long nativeInstance, Surface surface, int format, int width, int height, float scale);
    private native void nativeUpdateContentSizeAndScale(long nativeInstance, int width, int height, float scale);
    private native void nativeAddPage(long nativeInstance, long nativePage);
    private native void nativeRemovePage(long nativeInstance, long nativePage);
    private native void nativeSetActivePage(long nativeInstance, long nativePage);
}
