/*
 * Declares the Java side of a JNI bridge: methods marked native run in a native library, and the
 * public Java methods form a surface for bookmarks, reading list, browsing history, downloads,
 * settings, speed dials, themes, ads and key-value storage. Two methods, requestFBAd and getImage,
 * carry @CalledByNative, which marks them as entry points that native code reaches through JNI.
 * Native code finds these methods by name and signature, so renaming one or changing its parameter
 * types breaks the link between the two sides.
 */
package com.fenvoro.chestnut;

import android.content.Context;
import android.util.Pair;

import com.fenvoro.chestnut.model.BookmarkNode;
import com.fenvoro.chestnut.model.BrowsingHistory;
import com.fenvoro.chestnut.model.ChestnutDownloadRecord;
import com.fenvoro.chestnut.model.MostVisitedSite;
import com.fenvoro.chestnut.model.PuffinFbNativeAd;
import com.fenvoro.chestnut.model.ReadingListNode;
import com.fenvoro.chestnut.model.SpeedDial;
import com.fenvoro.chestnut.model.Theme;
import com.fenvoro.chestnut.model.ThemeDetail;

import java.util.Map;

import org.chromium.base.annotations.CalledByNative;

import unnamed.QueryUtils;

public class ChestnutClient {
    /**
     * No Java code in this class assigns or reads this field, so it stays 0 unless native code
     * sets it through JNI field access.
     */
    private long mNativeClass;

    /**
     * The body of this native method comes from a loaded native library; calling it, or any other
     * native method here, before that library is loaded throws UnsatisfiedLinkError.
     */
    private native void ni(String carrier, Context context);

    /**
     * Native code calls this method, so its name, its single long parameter and its void return
     * must stay matched to what the native caller looks up.
     */
    @CalledByNative
    public void requestFBAd(long nativeClass) {
        throw null;
    }

    /**
     * Takes a long of the same type that requestFBAd receives, plus an ad id and a
     * PuffinFbNativeAd, and passes them to native code.
     */
    private native void rfbacb(long nativeClass, String adId, PuffinFbNativeAd ad);

    /**
     * Writes a fixed marker line to standard output and changes no other state.
     */
    public void removeFbAdNativeCallback(int id) {
        System.out.println(">>>>nativeRemoveFbAd");
    }

    public void updateReadingListNativeCallback(int id, boolean read) {
        throw null;
    }

    public void deleteReadingListNativeCallback(int id) {
        throw null;
    }

    public void deleteReadingListUntilNativeCallback(long timestamp) {
        throw null;
    }

    public ReadingListNode[] getReadingListNativeCallback(long ts, int size) {
        throw null;
    }

    public BrowsingHistory[] getBrowsingHistoriesNativeCallback(long startTimestamp, int loadSize) {
        throw null;
    }

    public void clearBrowsingHistoriesNativeCallback(long timestamp) {
        throw null;
    }

    public void removeBrowsingHistoryNativeCallback(int id) {
        throw null;
    }

    public String getSettingNativeCallback(String key) {
        throw null;
    }

    public void setSettingNativeCallback(String key, String value) {
        throw null;
    }

    /**
     * Each of these native methods takes a String and a boolean and returns a String computed in
     * native code.
     */
    private native String gdnpu(String save, boolean b);

    private native String gmvspu(String chinup, boolean s);

    private native String ghispu(String save, boolean b);

    /**
     * Because it is declared static, native code receives the class rather than an instance, and
     * it can be called without creating a ChestnutClient.
     */
    private static native String gsa();

    private native String grak();

    private native String gre();

    private native String gbmpu(String chinup, boolean b);

    private native String gsetpu(String chinup, boolean s);

    private native String gstpu(String save, boolean b);

    public long[] getDataUsageNativeCallback() {
        throw null;
    }

    public SpeedDial[] getSpeedDialsNativeCallback() {
        throw null;
    }

    public boolean removeSpeedDialNativeCallback(String url) {
        throw null;
    }

    public BookmarkNode[] getBookmarkFoldersNativeCallback() {
        throw null;
    }

    public int addBookmarkFolderNativeCallback(int parentId, String title) {
        throw null;
    }

    public void editBookmarkFolderNativeCallback(int id, String title) {
        throw null;
    }

    public BookmarkNode[] getBookmarksNativeCallback(int parentId) {
        throw null;
    }

    public int addBookmarkNativeCallback(int parentId, String title, String url) {
        throw null;
    }

    public void removeBookmarksNativeCallback(int[] idList) {
        throw null;
    }

    public void editBookmarkNativeCallback(int id, String title, String url) {
        throw null;
    }

    public void sortBookmarksNativeCallback(int parentId, int[] idList) {
        throw null;
    }

    public void moveBookmarksNativeCallback(int parentId, int[] idList) {
        throw null;
    }

    public void exportBookmarksNativeCallback() {
        throw null;
    }

    public void exportBookmarksFileNativeCallback() {
        throw null;
    }

    public void importBookmarksNativeCallback() {
        throw null;
    }

    public void importBookmarksFileNativeCallback() {
        throw null;
    }

    public void syncBookmarksNativeCallback() {
        throw null;
    }

    public float getDownloadProgressNativeCallback(int id) {
        throw null;
    }

    public ChestnutDownloadRecord[] getDownloadsNativeCallback(boolean sort) {
        throw null;
    }

    public void openDownloadNativeCallback(int id) {
        throw null;
    }

    public void removeDownloadNativeCallback(int id) {
        throw null;
    }

    public void clearDownloadsNativeCallback(boolean releativeTimestamp, String hostName) {
        throw null;
    }

    public void clearBrowserDataNativeCallback(int dataMark) {
        throw null;
    }

    public void startPurchaseSubscriptionNativeCallback(int id) {
        throw null;
    }

    public String[] getSupportedSearchEnginesNativeCallback() {
        throw null;
    }

    public boolean clickFBAdNativeCallback(String adId) {
        throw null;
    }

    public boolean removeFBAdNativeCallback(String adId) {
        throw null;
    }

    public void addToMostVisitedSitesBlacklistNativeCallback(String url) {
        throw null;
    }

    public void clearMostVisitedSitesBlacklistNativeCallback() {
        throw null;
    }

    public MostVisitedSite[] getMostVisitedSitesNativeCallback(int size) {
        throw null;
    }

    public void setStorageItemNativeCallback(String key, String item) {
        throw null;
    }

    public void removeStorageItemNativeCallback(String key) {
        throw null;
    }

    public void removeAllStorageItemsNativeCallback() {
        throw null;
    }

    public Pair[] loadStorageNativeCallback() {
        throw null;
    }

    public String getAppVersionNativeCallback() {
        throw null;
    }

    public String getDownloadDirOnSdCardNativeCallback() {
        throw null;
    }

    public Map<String, String> getAllSettingsNativeCallback() {
        throw null;
    }

    public void sendFlurryEventNativeCallback(String jsonParam) {
        throw null;
    }

    /**
     * Native code also calls this method; type must be one of three accepted values, 0, 1 or 2,
     * and any other value, for example 3 or -1, skips the first branch and reaches the exception
     * below.
     */
    @CalledByNative
    public void getImage(String url, int type, int width) {
        if (type == 0 || type == 1 || type == 2) {
            throw null;
        }

        // QueryUtils.join builds the message from the fixed prefix and the rejected type, so the
        // caller can see which value was refused.
        throw new IllegalArgumentException(QueryUtils.join("Unsupported value - ", type));
    }

    private native void gimgc(int id, byte[] bArr, String exception);

    public boolean downloadThemeNativeCallback(String themeName) {
        throw null;
    }

    public Theme[] getBuiltinThemesNativeCallback() {
        throw null;
    }

    public ThemeDetail getThemeDetailNativeCallback(String themeName) {
        throw null;
    }

}
