package com.fenvoro.lemonade;

import android.graphics.Rect;

import androidx.annotation.Keep;

import unnamed.IconSize;
import unnamed.IconSizes;

/**
 * Kept by name so code shrinking does not strip or rename the class and its members.
 */
@Keep
public class IconLink implements IconSizes {

    public static final int ICON_LINK_TYPE_FAVICON = 1;
    public static final int ICON_LINK_TYPE_TOUCH = 2;
    public static final int ICON_LINK_TYPE_TOUCH_PRECOMPOSED = 3;
    public static final int ICON_LINK_TYPE_CUSTOMIZED = 4;
    public static final int ICON_LINK_TYPE_INVALID = 0;

    private static final String LOGTAG = IconLink.class.getCanonicalName();

    // Desired shortcut icon size.
    public static final Rect DESIRED_SHORTCUT_SIZE = new Rect(0, 0, 48, 48);

    public final int type;
    public final String url;
    public final IconSize[] sizes;

    /**
     * Types 0 through 4 are accepted, including ICON_LINK_TYPE_INVALID. The assert runs only when
     * assertions are enabled; if height is shorter than width, indexing fails, and extra height
     * entries are ignored.
     */
    public IconLink(int type, String url, int[] width, int[] height) {
        this.type = type;
        if (type < ICON_LINK_TYPE_INVALID || type > ICON_LINK_TYPE_CUSTOMIZED) {
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        this.url = url;
        assert (width.length == height.length);
        this.sizes = new IconSize[width.length];
        for (int i = 0; i < width.length; i++) {
            this.sizes[i] = new IconSize(width[i], height[i]);
        }
    }

    /**
     * Find the best matched icon from the given icon collection. If an icon is available, a concrete
     * type will be returned. If no available icon, null will be returned.
     *
     * @param availableIcons      array of available icons
     * @param desiredIconSize     desired icon size
     * @param devicePixelRatio    this value will affect the power of selecting large/small icon, with
     *                            larger ratio there'll be more tendency to pick larger icon, vice verse.
     * @return the best matched icon
     */
    public static IconLink findBestMatchedIcon(IconLink[] availableIcons,
                                               Rect desiredIconSize,
                                               float devicePixelRatio) {
        // Give customized icon the highest priority.
        for (IconLink icon : availableIcons) {
            if (icon.type == ICON_LINK_TYPE_CUSTOMIZED) {
                return icon;
            }
        }

        // Desired area in pixels, scaled by the device pixel ratio.
        int desiredArea =
                (int) (desiredIconSize.height() * devicePixelRatio * (desiredIconSize.width() * devicePixelRatio));
        // An empty array yields null. Icons that declare no sizes never win the loop below, so if
        // no icon has any size, the first one is returned.
        IconLink clonestIcon = availableIcons.length > 0 ? availableIcons[0] : null;
        // Starting at 0, a size replaces the pick only if it is closer than desiredArea itself.
        // For example, 48x48 at ratio 2.0 gives 9216; a 64x64 icon (4096, off by 5120) wins, while
        // a 128x128 icon (16384, off by 7168) does not.
        int clonestArea = 0;
        for (IconLink icon : availableIcons) {
            for (int i = 0; i < icon.sizesCount(); i++) {
                IconSize iconSize = icon.getSize(i);
                int area = iconSize.width * iconSize.height;
                // The comparison is strict, so on a tie the earlier icon and size are kept.
                if (Math.abs(area - desiredArea) < Math.abs(clonestArea - desiredArea)) {
                    clonestIcon = icon;
                    clonestArea = area;
                }
            }
        }
        return clonestIcon;
    }

    @Override
    public IconSize getSize(int i) {
        return this.sizes[i];
    }

    @Override
    public int sizesCount() {
        return this.sizes.length;
    }
}
