// Stand-in for Chromium's Clipboard: a singleton over Android's ClipboardManager that follows the
// primary clip and holds the app's provider for clipboard images.
package org.chromium.ui.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import org.chromium.base.Callback;
import org.chromium.base.ContextUtils;

public class Clipboard implements ClipboardManager.OnPrimaryClipChangedListener {
    /** Implemented by the app's provider that stores clipboard images and hands out their URIs. */
    public interface ImageFileProvider {
        void storeImageAndGenerateUri(byte[] imageData, String fileExtension, Callback<Uri> callback);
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

    /** Called by the engine with an image it copies: the clip becomes the provider's URI for it. */
    public void setImage(byte[] imageData, String extension) {
        if (mImageFileProvider == null) {
            return;
        }
        mImageFileProvider.storeImageAndGenerateUri(imageData, extension, uri -> mClipboardManager.setPrimaryClip(
                ClipData.newUri(ContextUtils.getApplicationContext().getContentResolver(), "image", uri)));
    }

    @Override
    public void onPrimaryClipChanged() {
        mPrimaryClip = mClipboardManager != null ? mClipboardManager.getPrimaryClip() : null;
    }
}
