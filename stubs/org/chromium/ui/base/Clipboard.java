// Stand-in for Chromium's Clipboard: a singleton over Android's ClipboardManager that follows the
// primary clip and holds the app's provider for clipboard images.
package org.chromium.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.chromium.base.ContextUtils;

public class Clipboard implements ClipboardManager.OnPrimaryClipChangedListener {
    /** Implemented by the app's provider that stores clipboard images and hands out their URIs. */
    public interface ImageFileProvider {
    }

    private static Clipboard sInstance;

    private final ClipboardManager mClipboardManager;
    private ImageFileProvider mImageFileProvider;
    private ClipData mPrimaryClip;

    private Clipboard(Context context) {
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager != null) {
            mClipboardManager.addPrimaryClipChangedListener(this);
        }
    }

    public static synchronized Clipboard getInstance() {
        if (sInstance == null) {
            sInstance = new Clipboard(ContextUtils.getApplicationContext());
        }
        return sInstance;
    }

    public void setImageFileProvider(ImageFileProvider provider) {
        mImageFileProvider = provider;
    }

    @Override
    public void onPrimaryClipChanged() {
        mPrimaryClip = mClipboardManager != null ? mClipboardManager.getPrimaryClip() : null;
    }
}
