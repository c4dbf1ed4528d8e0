/*
 * Receives web app manifest results from native code. Native code builds one ImageResource per
 * icon and then calls onComplete or onCompleteEmptyResult. nativeInit, nativeDestroy and
 * nativeRequestManifest take a native pointer value, and the last of them also takes a PuffinPage.
 * ImageResource joins parallel width and height arrays into IconSize entries and exposes them
 * through the IconSizes interface.
 */
package com.fenvoro.lemonade.webapp;

import android.net.Uri;

import com.fenvoro.lemonade.PuffinPage;

import java.util.Arrays;

import org.chromium.base.annotations.CalledByNative;

import unnamed.IconSize;
import unnamed.IconSizes;

public class WebappManifestManager {

    @SuppressWarnings( { "EqualsHashCode" })
    public static class ImageResource implements IconSizes {
        public final IconSize[] mSizes;
        public final int[] mSizeIndices;

        @CalledByNative("ImageResource")
        private ImageResource(String src, String type, int[] sizeWidths, int[] sizeHeights,
                int[] sizeIndices) {
            Uri.parse(src);

            // sizeHeights must be at least as long as sizeWidths, or the loop throws
            // ArrayIndexOutOfBoundsException; widths {48, 96} with heights {48, 96} give sizes
            // 48x48 and 96x96.
            mSizes = new IconSize[sizeWidths.length];
            for (int i = 0; i < sizeWidths.length; i++) {
                mSizes[i] = new IconSize(sizeWidths[i], sizeHeights[i]);
            }
            // Copied element by element into a new array, and the assert checks for non-negative
            // indices only when assertions are enabled.
            mSizeIndices = new int[sizeIndices.length];
            for (int i = 0; i < sizeIndices.length; i++) {
                mSizeIndices[i] = sizeIndices[i];
                assert sizeIndices[i] >= 0;
            }
        }

        @Override
        public final int sizesCount() {
            return mSizes.length;
        }

        @Override
        public final IconSize getSize(int index) {
            return mSizes[index];
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @CalledByNative
    private void onCompleteEmptyResult() {
        throw null;
    }

    @SuppressWarnings( { "UnusedDeclaration" })
    @CalledByNative
    private void onComplete(String name, String shortName, String iconURL, int displayMode,
                            int orientation, Object[] icons, String startURL, boolean isScopeSet,
                            int backgroundColor, boolean isSplashScreenColorSet, int splashScreenColor,
                            String splashScreenURL) {
        Uri.parse(iconURL);
        // Arrays.copyOf with ImageResource[].class throws ArrayStoreException if any element is
        // not an ImageResource, while null elements pass through.
        ImageResource[] iconsArray = Arrays.copyOf(icons, icons.length, ImageResource[].class);
        // Only startURL is checked for null before parsing.
        if (startURL != null) {
            Uri.parse(startURL);
        }
        Uri.parse(splashScreenURL);
        throw null;
    }

    private native long nativeInit();

    private native void nativeDestroy(long nativePtr);

    private native void nativeRequestManifest(long nativePtr, PuffinPage object);
}
