/*
 * Hosts a home web page and one page controller per opened app, and swaps the active controller as
 * the control button and back key move between them. The web page talks to it through
 * getAsyncResult with "Command,JSON" strings. These list, open, add and remove apps, and read or
 * change the download and ad-blocker settings. The added-app list lives in appsArray: onCreate
 * loads it from settings preferences, and onStop writes it back only when appsDirty was set.
 * recentAppIds keeps opened app ids from least to most recent, and onTrimMemory uses that order to
 * close the oldest app pages first.
 */
package com.fenvoro.cloudphone;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.SingleTabController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import org.chromium.base.Promise;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResultCode;
import unnamed.ResultCodeException;
import unnamed.SettingsPreferences;
import unnamed.WebUiSettings;

public class CloudPhoneActivity extends SingleTabActivity implements BrowserClient.WebMessageHandler,
        View.OnClickListener {
    /**
     * Unmodifiable table from stored preference values to the web page's mode names.
     * getSettingsState reads it forward and applyDownloadMode reads it in reverse; each value is
     * distinct, so the reverse lookup finds at most one key.
     */
    public static final Map<String, String> DOWNLOAD_MODES;
    static {
        // Maps the stored "download_to_where" preference values to the modes used by the web page.
        @SuppressWarnings("unchecked")
        Map.Entry<String, String>[] entries = new Map.Entry[] {
                new AbstractMap.SimpleEntry<String, String>("ASK", ""),
                new AbstractMap.SimpleEntry<String, String>("SHARED_STORAGE", "local"),
                new AbstractMap.SimpleEntry<String, String>("DROPBOX", "dropbox"),
                new AbstractMap.SimpleEntry<String, String>("GOOGLE_DRIVE", "gdrive"),
                new AbstractMap.SimpleEntry<String, String>("SD_CARD", "sdcard"),
                new AbstractMap.SimpleEntry<String, String>("ONEDRIVE", "onedrive")};
        HashMap<String, String> modes = new HashMap<String, String>(entries.length);
        for (Map.Entry<String, String> entry : entries) {
            String key = Objects.requireNonNull(entry.getKey());
            String value = Objects.requireNonNull(entry.getValue());
            // Values are checked non-null above, so a non-null return from put can only mean the
            // key was already present. A duplicate or null entry fails class initialisation.
            if (modes.put(key, value) != null)
                throw new IllegalArgumentException("duplicate key: " + key);
        }
        DOWNLOAD_MODES = Collections.unmodifiableMap(modes);
    }

    /**
     * Inflated in onCreate; its clicks come to onClick, and onStop saves its position after it has
     * been moved.
     */
    public ControlButton controlButton;
    /**
     * Controller for the home URL. It starts as the inherited tabController and is replaced by a
     * fresh one when the control button is clicked from an app page.
     */
    public SingleTabController homePage;
    /**
     * One controller per app opened this session. closeAppPage drops entries, while the app keeps
     * its entry in appsArray.
     */
    public HashMap<String, SingleTabController> pagesByAppId;
    /**
     * Opened app ids, least recent first and without duplicates, since openApp removes an id
     * before appending it. Trimming closes pages without removing their ids here.
     */
    public LinkedList<String> recentAppIds;
    /**
     * Added apps as objects with id, installTime, openCount and, once opened, openTime; persisted
     * under "apps".
     */
    public JSONArray appsArray;
    /**
     * Set by every change to appsArray, so onStop writes the preference only when needed.
     */
    public boolean appsDirty;

    @Override
    public final void setupViews() {
    }

    @Override
    public final void setupListeners() {
    }

    @Override
    public final void setupRequests() {
    }

    @Override
    public final void refreshState() {
    }

    @Override
    public final String getHomeUrl() {
        // The home page is the "/my-apps" path under the configured base URL; onClick and
        // goBackIfPossible compare against this exact string.
        return WebUiSettings.Holder.config.baseUrl + "/my-apps";
    }

    @Override
    public final boolean goBackIfPossible() {
        // Returns false only when the home controller has no selected tab and already shows the
        // home URL, which leaves the back press to the caller.
        if (tabController == homePage && !tabController.hasSelectedTab()
                && homePage.getCurrentPage().url.equals(getHomeUrl()))
            return false;

        if (super.goBackIfPossible())
            return true;

        // The current controller has nothing left to go back to, so find the app that owns it by
        // identity. When the home page itself is current, the search finds nothing, switchToPage
        // does nothing and the press is still consumed.
        String appId = null;
        for (Map.Entry<String, SingleTabController> entry : pagesByAppId.entrySet())
            if (entry.getValue() == tabController) {
                appId = entry.getKey();
                break;
            }
        // Switching first lets switchToPage deactivate the app's current tab before closeAppPage
        // clears that controller's tabs.
        switchToPage(homePage);
        if (appId != null)
            closeAppPage(appId);
        return true;
    }

    /**
     * Clears the app's page and forgets its controller; an unknown id does nothing. The app keeps
     * its entries in appsArray and recentAppIds, so a later openApp builds a new controller from
     * the given URL.
     */
    public final void closeAppPage(String appId) {
        SingleTabController pageController = pagesByAppId.get(appId);
        if (pageController != null)
            pageController.clearTabs();
        pagesByAppId.remove(appId);
    }

    /** -1 to indicate failure to find the app. */
    public final int indexOfApp(String appId) {
        // Linear scan that returns the first match; an entry without an "id" compares as an empty
        // string.
        for (int i = 0; i < appsArray.length(); ++i)
            if (appsArray.optJSONObject(i).optString("id", "").equals(appId))
                return i;
        return -1;
    }

    /**
     * Resolves at once with a JSON object of the current settings for the web page; the promise is
     * never rejected.
     */
    public final Promise<String> getSettingsState() {
        String jsonPayload;
        JSONObject payloadObj = new JSONObject();
        try {
            SharedPreferences sp = SettingsPreferences.getSharedPreferences(this);
            // A missing or unknown stored value looks up null and is sent as an empty mode, the
            // same as ASK.
            String downloadMode = DOWNLOAD_MODES.get(sp.getString("download_to_where", ""));
            payloadObj.put("downloadMode", downloadMode != null ? downloadMode : "");
            payloadObj.put("enableAdBlocker", sp.getBoolean("enable_ad_blocker", false));
            String sdcardDir = null;
            // From API 23, the second external files directory, when present and non-null, is
            // taken as the SD card path; for example, [internal, card] gives the card's path.
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.M)) {
                File[] externalDirs = LemonUtilities.context.getExternalFilesDirs(null);
                if (externalDirs.length > 1)
                    if (externalDirs[1] != null)
                        sdcardDir = externalDirs[1].getAbsolutePath();
            }
            // Before API 23, or with no such entry, sdStoragePath is sent as JSON null and the
            // delegate's checkSdStorage is called.
            if (sdcardDir == null)
                LemonUtilities.getDelegate().checkSdStorage();
            payloadObj.put("sdStoragePath", sdcardDir != null ? sdcardDir : JSONObject.NULL);
        } catch (JSONException e) {
            // Should never happen.
        }
        jsonPayload = payloadObj.toString();

        Promise<String> promise = new Promise<>();
        promise.fulfill(jsonPayload);
        return promise;
    }

    /**
     * Shows the app's page. A controller is built from appUrl only the first time this id is
     * opened in the session; later calls reuse it and ignore appUrl.
     */
    public final void openApp(String appId, String appUrl) {
        SingleTabController pageController;
        if (pagesByAppId.containsKey(appId)) {
            pageController = pagesByAppId.get(appId);
        }else {
            pageController = new SingleTabController(
                    CloudPhoneActivity.this, mainView, inputView, appUrl);
            pagesByAppId.put(appId, pageController);
        }
        switchToPage(pageController);
        // Usage is counted once per app per session: an id already in recentAppIds is just moved
        // to the end. On first open, a listed app's openCount rises by one (for example 2 to 3)
        // and openTime is set; an id missing from appsArray still opens but is not counted.
        if (recentAppIds.contains(appId)) {
            recentAppIds.remove(appId);
        } else {
            int index = indexOfApp(appId);
            if (index != -1) {
                try {
                    JSONObject obj = appsArray.getJSONObject(index);
                    obj.put("openTime", System.currentTimeMillis());
                    obj.put("openCount", obj.optInt("openCount", 0) + 1);
                    appsDirty = true;
                } catch (JSONException ignored) {
                }
            }
        }
        // Appending keeps the most recent id last, and onTrimMemory relies on that order.
        recentAppIds.add(appId);
    }

    /**
     * Messages are "<Command>,<JSON>". Unknown top-level commands return null; all others get a
     * promise, fulfilled on success or rejected with a ResultCodeException: 3 for an unknown
     * sub-command, an unparsable payload or a missing field, 4 for removing an unknown app, 5 when
     * building a new entry fails.
     */
    @Override
    public final Promise<String> getAsyncResult(String msg) {
        // 1 means success; any other value is reported as an error.
        int errorCode = 1;
        // Any JSONException from parsing a payload, or from a missing "id" or "url" field, ends up
        // here as code 3.
        try {
            // Answers at once with the stored list as a JSON array string; anything after the
            // comma is ignored.
            if (msg.startsWith("GetAddedApps,")) {
                String jsonPayload = appsArray.toString();
                Promise<String> promise = new Promise<String>();
                promise.fulfill(jsonPayload);
                return promise;
            } else if (msg.startsWith("OpenApp,")) {
                String payloadStr = msg.substring("OpenApp,".length());
                JSONObject payloadObj = new JSONObject(payloadStr);
                openApp(payloadObj.getString("id"), payloadObj.getString("url"));
            } else if (msg.startsWith("AddApp,")) {
                String payloadStr = msg.substring("AddApp,".length());
                JSONObject payloadObj = new JSONObject(payloadStr);
                String appUID = payloadObj.getString("id");
                // Adding an id that is already listed changes nothing and still reports success.
                if (indexOfApp(appUID) == -1) {
                    try {
                        JSONObject addedAppObj = new JSONObject();
                        addedAppObj.put("id", appUID);
                        addedAppObj.put("installTime", System.currentTimeMillis());
                        addedAppObj.put("openCount", 0);
                        appsArray.put(addedAppObj);
                        appsDirty = true;
                    } catch (JSONException je) {
                        errorCode = 5;
                    }
                }
            } else if (msg.startsWith("RemoveApp,")) {
                String payloadStr = msg.substring("RemoveApp,".length());
                JSONObject payloadObj = new JSONObject(payloadStr);
                String appUID = payloadObj.getString("id");
                int index = indexOfApp(appUID);
                // Removal clears the app from pagesByAppId, recentAppIds and appsArray alike. The
                // index from indexOfApp is used before anything else changes the array.
                if (index != -1) {
                    closeAppPage(appUID);
                    recentAppIds.remove(appUID);
                    appsArray.remove(index);
                    appsDirty = true;
                } else
                    errorCode = 4;
            } else if (msg.startsWith("StateHandler,")) {
                // msg now holds only the sub-command and its payload; for example,
                // "StateHandler,GetSettingsState,{}" becomes "GetSettingsState,{}".
                msg = msg.substring("StateHandler,".length());
                if (msg.startsWith("GetSettingsState,"))
                    return getSettingsState();
                errorCode = 3;
            } else if (msg.startsWith("ActionHandler,")) {
                msg = msg.substring("ActionHandler,".length());
                if (msg.startsWith("UpdateSettingGeneric,")) {
                    String payloadStr = msg.substring("UpdateSettingGeneric,".length());
                    JSONObject payloadObj = new JSONObject(payloadStr);
                    SharedPreferences sp = null;
                    // Only the enableAdBlocker key is applied and other keys are ignored.
                    // Preferences are fetched once, on first need, and a value that cannot be read
                    // as a boolean stores false.
                    for (Iterator<String> it = payloadObj.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (key.equals("enableAdBlocker")) {
                            if (sp == null)
                                sp = SettingsPreferences.getSharedPreferences(this);
                            sp.edit().putBoolean("enable_ad_blocker",
                                    payloadObj.optBoolean(key, false))
                                    .apply();
                        }
                    }
                } else if (msg.startsWith("UpdateDownloadMode,")) {
                    String payloadStr = msg.substring("UpdateDownloadMode,".length());
                    JSONObject payloadObj = new JSONObject(payloadStr);
                    applyDownloadMode(payloadObj);
                } else if (msg.startsWith("ReconnectToServer,")) {
                    // Takes no payload; the reply is a plain success.
                    browserClient.orc();
                } else
                    errorCode = 3;
            } else
                return null;
        } catch (JSONException e) {
            errorCode = 3;
        }

        // Success resolves with {"code": 0, "message": ...}, the code shifted down from 1. Any
        // other code rejects with a ResultCodeException carrying it, for example 4 for removing an
        // unknown app.
        Promise<String> promise = new Promise<String>();
        if (errorCode == 1) {
            JSONObject payloadObj = new JSONObject();
            try {
                payloadObj.put("code", errorCode - 1);
                payloadObj.put("message", ResultCode.getMessage(errorCode));
            } catch (JSONException e) {
                // Should never happen.
            }
            promise.fulfill(payloadObj.toString());
        } else
            promise.reject(new ResultCodeException(errorCode));
        return promise;
    }

    public final void applyDownloadMode(JSONObject payloadObj) {
        // Reverse lookup: stores the key whose mode equals the payload's "mode", so "sdcard"
        // stores SD_CARD and "" stores ASK. A missing mode returns early and an unknown one writes
        // nothing.
        String downloadMode = payloadObj.optString("mode", null);
        if (downloadMode == null)
            return;
        for (String key : DOWNLOAD_MODES.keySet())
            if (DOWNLOAD_MODES.get(key).equals(downloadMode))
                SettingsPreferences.getSharedPreferences(this).edit().
                        putString("download_to_where", key).apply();
    }

    @Override
    public final void onWebNotification() {
    }

    @Override
    public final String handleWebMessage(String msg) {
        // Synchronous messages are never answered here; every command goes through getAsyncResult.
        return null;
    }

    @Override
    public final void dismissUploadDialog(boolean cancelRequest) {
        // On cancel, stopInactivePages runs on the home controller and on each app controller
        // before the base class dismisses the dialog.
        if (cancelRequest) {
            homePage.stopInactivePages();
            for (Map.Entry<String, SingleTabController> entry : pagesByAppId.entrySet())
                entry.getValue().stopInactivePages();
        }
        super.dismissUploadDialog(cancelRequest);
    }

    public final void switchToPage(SingleTabController page) {
        // No-op when the page is already current, so calling it with the active controller is
        // harmless.
        if (tabController == page)
            return;

        // The old controller's tab must be deactivated before tabController is reassigned, since
        // afterwards the field no longer refers to it.
        tabController.getCurrentTab().setActive(false);
        tabController = page;

        // The main view gets only a weak reference, so it does not keep a replaced controller
        // reachable.
        mainView.setActiveTabProvider(new WeakReference(tabController));
        tabController.getCurrentTab().setActive(true);

        // A controller with a selected page is shown with animation and its navigation buttons are
        // refreshed; one without a selected page only hides the loading UI.
        if (tabController.hasSelectedTab()) {
            PuffinPage selectedTab = tabController.getCurrentPage();
            tabController.mainView.showPageWithAnimation(selectedTab);
            tabController.updateNavButtons();
        } else
            tabController.hideLoadingUi();
    }

    @Override
    public void onClick(View view) {
        // Switch to the default page (the home page).
        if (tabController == homePage) {
            if (tabController.hasSelectedTab())
                tabController.closeAllTabs();
            // On the home controller, the page toggles between the home URL and the bare base URL.
            // For example, base + "/my-apps" loads base + "/", and any other page loads the home
            // URL.
            PuffinPage currentPage = homePage.getCurrentPage();
            if (currentPage.url.equals(getHomeUrl())) {
                currentPage.loadUrl(WebUiSettings.Holder.config.baseUrl + "/");
            } else
                currentPage.loadUrl(getHomeUrl());
        } else {
            // Replace the home page with a fresh one.
            homePage.clearTabs();
            // The app page stays in pagesByAppId, so a later OpenApp returns to it. switchToPage
            // proceeds because the new controller differs from tabController.
            homePage = new SingleTabController(this, mainView, inputView, getHomeUrl());
            // Switch to the home page.
            switchToPage(homePage);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(this);
        // The button is inflated into contentView, and its saved gravity and margins are restored
        // from default preferences. Each one falls back to the layout's own value, and the margins
        // use EdgeLayout's encoding.
        controlButton = (ControlButton) inflater.inflate(com.fenvoro.puffinCloudPhone.R.layout.control_ui,
                contentView).findViewById(com.fenvoro.puffinCloudPhone.R.id.controlButton);
        SharedPreferences prefs = PreferenceManager.
                getDefaultSharedPreferences(controlButton.getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controlButton.
                getLayoutParams();
        layoutParams.gravity = prefs.getInt("ControlButtonGravity", layoutParams.gravity);
        layoutParams.leftMargin = prefs.getInt("ControlButtonLeftMargin", layoutParams.leftMargin);
        layoutParams.rightMargin = prefs.getInt("ControlButtonRightMargin", layoutParams.rightMargin);
        layoutParams.topMargin = prefs.getInt("ControlButtonTopMargin", layoutParams.topMargin);
        layoutParams.bottomMargin = prefs.getInt("ControlButtonBottomMargin", layoutParams.bottomMargin);
        controlButton.setLayoutParams(layoutParams);
        controlButton.setOnClickListener(this);

        // Whatever controller the base class left in tabController becomes the home page.
        homePage = tabController;

        pagesByAppId = new HashMap<String, SingleTabController>();
        recentAppIds = new LinkedList<String>();

        // Apps come from settings preferences, not from the default ones used for the button;
        // unparsable stored text starts an empty list.
        SharedPreferences sp = SettingsPreferences.getSharedPreferences(this);
        try {
            appsArray = new JSONArray(sp.getString("apps", "[]"));
        } catch (JSONException e){
            appsArray = new JSONArray();
        }
        appsDirty = false;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so this activity is a web message handler
        // only between onStart and onStop.
        browserClient.webMessageHandlers.addObserver(this);
    }

    @Override
    public final void onStop() {
        browserClient.webMessageHandlers.removeObserver(this);

        // Pending app-list changes and a moved button position are saved before the base class
        // stops. Each flag is cleared, so the next stop writes only new changes.
        if (appsDirty) {
            SharedPreferences sp = SettingsPreferences.getSharedPreferences(this);
            sp.edit().putString("apps", appsArray.toString()).apply();
            appsDirty = false;
        }
        if (controlButton.positionChanged) {
            controlButton.positionChanged = false;
            SharedPreferences prefs = PreferenceManager.
                    getDefaultSharedPreferences(controlButton.getContext());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) controlButton.
                    getLayoutParams();
            prefsEditor.putInt("ControlButtonGravity", layoutParams.gravity);
            prefsEditor.putInt("ControlButtonLeftMargin", layoutParams.leftMargin);
            prefsEditor.putInt("ControlButtonRightMargin", layoutParams.rightMargin);
            prefsEditor.putInt("ControlButtonTopMargin", layoutParams.topMargin);
            prefsEditor.putInt("ControlButtonBottomMargin", layoutParams.bottomMargin);
            prefsEditor.apply();
        }
        super.onStop();
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // UI_HIDDEN alone triggers no trimming here.
        if (level == TRIM_MEMORY_UI_HIDDEN)
            return;

        // Keep fewer app pages when memory is critical or the app is in the background.
        int maxPages = 1;
        int maxTabsPerPage;
        // Only the running moderate and low levels, which lie below UI_HIDDEN, keep up to five app
        // pages with one tab each. RUNNING_CRITICAL and the background levels keep one page and
        // pass 0 tabs.
        if (level <= TRIM_MEMORY_UI_HIDDEN && level != TRIM_MEMORY_RUNNING_CRITICAL) {
            maxPages = 5;
            maxTabsPerPage = 1;
        } else
            maxTabsPerPage = 0;
        // Walks ids from least recent. closeAppPage leaves recentAppIds untouched, so the iterator
        // stays valid, and ids whose page is already closed do not reduce the count. For example,
        // seven open pages at the running-low level close the two oldest.
        Iterator<String> leastRecentlyUsed = recentAppIds.iterator();
        while (pagesByAppId.size() > maxPages && leastRecentlyUsed.hasNext())
            closeAppPage(leastRecentlyUsed.next());
        browserClient.trimMemory(maxTabsPerPage);
    }
}
