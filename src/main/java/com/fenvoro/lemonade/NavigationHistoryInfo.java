/*
 * A mutable history snapshot held as two parallel arrays, titles and urls, which the methods keep
 * the same length, plus the current index.
 */
package com.fenvoro.lemonade;

import java.util.Arrays;

/**
 * A page's navigation history as the engine reports it: titles and urls by index, and the index
 * of the current entry.
 */
public final class NavigationHistoryInfo {
    public int mCurrentIndex;
    public String[] mTitle;
    public String[] mUrl;

    public NavigationHistoryInfo(int currentIndex, String[] titles, String[] urls) {
        mCurrentIndex = currentIndex;
        mTitle = titles;
        mUrl = urls;
    }

    /**
     * A new entry after the current one: later entries are dropped, as a navigation does, and the
     * new entry becomes current.
     */
    public void appendNewHistory(String url, String title) {
        // Example: urls [a, b, c] at index 0, append d: count is 1, both arrays are cut to length
        // 2, slot 1 becomes d, giving [a, d] at index 1.
        int count = mCurrentIndex + 1;
        mUrl = Arrays.copyOf(mUrl, count + 1);
        mTitle = Arrays.copyOf(mTitle, count + 1);
        mUrl[count] = url;
        mTitle[count] = title;
        mCurrentIndex = count;
    }

    /** The url one entry back, or null at the first entry. */
    public String getPrevUrl() {
        return mCurrentIndex > 0 ? mUrl[mCurrentIndex - 1] : null;
    }

    /** The url one entry forward, or null at the last entry. */
    public String getNextUrl() {
        // mUrl's length counts the entries.
        return mCurrentIndex + 1 < mUrl.length ? mUrl[mCurrentIndex + 1] : null;
    }
}
