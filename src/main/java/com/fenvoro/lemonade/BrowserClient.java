/*
 * Java side of a native browser engine: it declares the native entry points and supplies the
 * callbacks meant for native code, covering settings, device metrics, connection state, downloads,
 * media session, notifications, credentials, proxy authentication and web messages. Construction
 * runs in a set order: it records the display rotation, registers a display listener, loads
 * preferences into settings, calls nni, stores the first launch time, and then installs the event
 * manager and the single WebNotification. Preferences are cached in BrowserSettings, and the
 * settings getters read only that cache, so a changed preference reaches them only after
 * loadSettings runs again. Events fan out synchronously to the ObserverList listeners. Proxy
 * prompts, async web messages, display events and theater or keyboard tasks are posted to the
 * Handler created in the constructor. The lock guards faviconCallbacks, and proxyKey remembers the
 * last proxy binding whose stored credentials were sent.
 */
package com.fenvoro.lemonade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.fenvoro.app.AppLifecycleManager;
import com.fenvoro.app.PuffinActivity;
import com.fenvoro.lemonade.mediasession.MediaSessionManager;
import com.fenvoro.lemonade.notifications.ActionInfo;
import com.fenvoro.puffinCloudPhone.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.chromium.base.Callback;
import org.chromium.base.ContentUriUtils;
import org.chromium.base.ObserverList;
import org.chromium.base.Promise;
import org.chromium.base.annotations.CalledByNative;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventDispatcher;
import unnamed.ClientEventManager;
import unnamed.DataSavingsModes;
import unnamed.DataUsageLogger;
import unnamed.CallbackRunnable;
import unnamed.FileProviderHelper;
import unnamed.FreemiumEvent;
import unnamed.HideKeyboardTask;
import unnamed.LeaveTheaterModeTask;
import unnamed.MediaSessionState;
import unnamed.PlayServicesAvailability;
import unnamed.PlayServicesUtil;
import unnamed.PlayServicesVersion;
import unnamed.ClientHostContext;
import unnamed.ShowKeyboardTask;
import unnamed.StateHelper;
import unnamed.SubscriptionChangedEvent;
import unnamed.SubscriptionCheckEvent;
import unnamed.WebNotification;

/**
 * Implements LocationListener so it can pass itself to requestLocationUpdates; each fix it
 * receives is forwarded to the seven-argument native sp overload.
 */
public class BrowserClient implements LocationListener {

    /**
     * Called once by the constructor, after loadSettings and before the first launch time is
     * recorded and WebNotification is created.
     */
    public native void nni(String server, Context context, boolean debugConnection);

    public native String o();

    public native boolean q();

    public native void u();

    private static native void ibp(String flag);

    private static native void scf(boolean apiIsBuggy);

    public void licenseCheckFailedNativeCallback(
            boolean enabledTv, boolean allowSubscriptionPlan) {
    }

    public void onWarnMemoryLimitNativeCallback(int level) {
    }

    public native long gcdu();

    public native long gsdu();

    public native int ac();

    public native String gcl();

    public native void enp(boolean available);

    public native String n();

    public native void a();

    public native void b();
    
    /**
     * Has no members. The callbacks below cast it to ClientHostContext to reach
     * appLifecycleManager, mediaSessionManager and context, so a host of any other class fails
     * there with ClassCastException.
     */
    public interface HostContext {
    }

    /**
     * Receives connect results, proxy credential prompts, upgrade notices and memory pressure.
     * When none is registered, notifyServerNotResponding answers the engine itself.
     */
    public interface ClientListener {
        void onNotifyServerNotResponding(boolean flag);

        void onNeedProxyAuthentication(int jobId, String server, int port, String realm);

        void handleSuggestUpgrade(String newVersionName, String downloadUrl);

        void handleRequireUpgrade(String newVersionName, String downloadUrl);

        void onBrowserClientConnected(boolean success);

        void onMemoryPressure();
    }

    /**
     * onConnected fires only for connect result codes 0 and 2, while the state and error callbacks
     * fire for every value the engine reports.
     */
    public interface ConnectionListener {
        void onConnectionStateChanged(int state);

        void onConnectionError(int error);

        void onConnected();
    }

    public interface DownloadListener {
        void onBrowserClientSetDownloadState(String downloadKey, String mimeType, String state, String reason, String downloadUrl);

        void onBrowserClientSetDownloadProgress(String downloadKey, long receivedBytes, float percentage);
    }

    public interface PivotDataListener {
        void onPivotDataChanged();
    }

    public interface PuffinIdListener {
        void onPuffinIdChanged();
    }

    public interface ViewModeListener {
        void onEnter();

        void onLeave();
    }

    /**
     * Handlers are asked in registration order. handleWebMessage gets synchronous messages that
     * onReceiveWebMessageNativeCallback does not answer itself, and getAsyncResult gets async
     * ones. The first non-null answer wins and later handlers are not asked.
     */
    public interface WebMessageHandler {
        String handleWebMessage(String message);

        void onWebNotification();

        Promise<String> getAsyncResult(String message);
    }

    public interface SyncUpdateListener {
        void onUpdate();
    }

    public interface FaviconCallback {
        void onComplete();
    }

    /**
     * Adapts a lambda to Callback so it can be chained onto the Promise returned by
     * getAsyncResult; onResult just forwards to delegate.
     */
    public final class CallbackWrapper<T> implements Callback<T> {
        public final Callback<T> delegate;

        public CallbackWrapper(Callback<T> callback) {
            this.delegate = callback;
        }

        @Override
        public final void onResult(T t) {
            this.delegate.onResult(t);
        }

        @Override
        public final Runnable bind(T t) {
            // Delivery is deferred: the returned Runnable calls onResult with the captured value
            // only when it is run, not when bind is called.
            return () -> onResult(t);
        }
    }

    /**
     * Snapshot of preferences, filled by loadSettings and read by the settings getters. The
     * initializers below apply only until the first load, which the constructor performs.
     */
    public final class BrowserSettings {
        public String homePage;
        public String defaultSearchEngine;
        public boolean requestDesktopMode = false;
        public boolean blockPopupWindows = true;
        public boolean adBlocker = false;
        /**
         * Replaced by loadSettings with the index of the matched flash_mode value, or with 1 when
         * nothing matches.
         */
        public int flashMode = 2;
        /**
         * Replaced by loadSettings with 5 - 2 × index of the matched flash_quality value, or with
         * 1 when nothing matches.
         */
        public int flashQuality = 3;
        public int imageCompressionLevel;
        public int fontSize;
        public float zoomFactor;
        public boolean fixedPosition = true;
        public boolean forceEnableZoom;
        public boolean autoSaveCookie;
        public boolean doNotTrack;
        public boolean nightMode;
        public boolean overflowScroll;
        public boolean savePassword;
        public boolean imageCompression;
        public int imageCompressionOccasion;
        public boolean httpTunnel;
        public boolean httpTunnelFallback;
        public boolean proxyErrorFallback;
    }

    /**
     * Registered in the constructor with this.handler, so onDisplayChanged runs on that handler's
     * thread; added and removed displays are ignored.
     */
    public final class DisplayChangeListener implements DisplayManager.DisplayListener {
        @Override
        public final void onDisplayAdded(int displayId) {
        }

        @Override
        public final void onDisplayRemoved(int displayId) {
        }

        @Override
        public final void onDisplayChanged(int displayId) {
            // Only display id 0 is followed. The same API 17 gate guards registration, because
            // DisplayManager and its listener exist only from that release.
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) && displayId == 0) {
                onDisplayRotated(((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId));
            }
        }
    }
    
    public native String gpi();

    public static native boolean qev(String apiKey);

    public static native boolean cv(String serial);

    public static native void ad(String deviceId);

    private static native void spde(String key, String value);

    public static native String gct();

    public native boolean qpage();

    public native int qpat();

    public native boolean qve();

    public native boolean gfs();

    public native int gus();

    public native void csp();

    private native void nsmps();

    private native void lcf();

    /**
     * The public methods in this group only forward their arguments unchanged to private natives;
     * listeners of notifyServerNotResponding answer through respondServerNotResponding.
     */
    public final void respondServerNotResponding(boolean isHttpsSite, boolean retry) {
        nativeRespodServerNotResponding(isHttpsSite, retry);
    }

    public final void disableMediaSession(int stringResourceId) {
        dmsa(stringResourceId);
    }

    public final void hideMediaSession() {
        hms();
    }

    public final void updateClientInfo() {
        uci();
    }

    public final void notifyMediaPlaybackState() {
        nsmps();
    }

    public final void loadConfig() {
        lcf();
    }

    public final void notifySubscriptionVerified(String subscriptionId, String verifiedSubscriptionId, String iappReceiptSrc) {
        nisvt(subscriptionId, verifiedSubscriptionId, iappReceiptSrc);
    }

    public native void pic(boolean enable);

    private native void nrawm(long cbId, String params, String err);

    public native void rspa();

    public native boolean sc(String originalFavicon, String absFavicon);

    public native void x(int id);

    public native void rc();

    public native void spfbir(String referrer);

    private native void dmsa(int stringResourceId);

    private native void hms();

    private native void nisvt(String pid, String verifiedSubscriptionId, String iappReceiptSrc);

    private native void nativeRespodServerNotResponding(boolean isHttpsSite, boolean retry);

    private native void nativeSetProxyAuthentication(String username, String password);

    public native void aa();

    public native void cat();

    private native void upsd(String title, String content);

    public native void siga(String errStr, String stack);

    private native PermissionInfo[] ep(int flag);

    private native ServerInfo gsi();

    private native String gli();

    private native String glt();

    public native void wsl(String host, String format);

    public void onClientDidRemovePageNativeCallback(PuffinPage page) {
        Objects.toString(page);
    }

    public native String[] qpd(String pid);

    public native boolean t();

    public native void scd(String key, String value);

    public native String lcd(String key);

    public boolean onBookmarkImportNativeCallback(String fileName) {
        return false;
    }

    public void onBookmarkExportNativeCallback() {
    }

    /**
     * Masking with 0xf keeps only the screenLayout size bits
     * (Configuration.SCREENLAYOUT_SIZE_MASK), so the result is the size class alone, e.g. 2 for
     * normal or 3 for large.
     */
    public int getScreenSizeNativeCallback() {
        return LemonUtilities.context.getResources().getConfiguration().screenLayout & 0xf;
    }

    public float getScreenDensityNativeCallback() {
        return LemonUtilities.getDensity();
    }

    public native boolean iprq();

    public native String ggd();

    private native void pfsv();

    private native void rfsv();

    public native boolean iire();

    /**
     * The exception is created only to print the Java stack with the current thread id to the log;
     * it is never thrown, so execution continues.
     */
    public static void nativeCrashedNativeCallback() {
        new RuntimeException(
                "crashed here" +
                        " (native trace should follow after the Java trace. Please use gdb to attach the process now. TID=" + android.os.Process.myTid() +
                        " )" ).printStackTrace();
    }

    public native void rd(String line,String type, String accountId);
    public native void cfs(String uid,String av);
    public native boolean pfe();

    private native void soiip(boolean isOnline);

    /**
     * This getter and the ones below return the cached settings fields without rereading
     * preferences; text reflow and double-tap zoom are fixed at false.
     */
    public int getImgCompressionOccasionNativeCallback() {
        return settings.imageCompressionOccasion;
    }

    public int getImgCompressionLevelNativeCallback() {
        return settings.imageCompressionLevel;
    }

    public float getDefaultZoomFactorSettingNativeCallback() {
        return settings.zoomFactor;
    }

    public boolean getTextReflowSettingNativeCallback() {
        return false;
    }

    public boolean getDoubleTapToZoomSettingNativeCallback() {
        return false;
    }

    public boolean getForceEnableZoomSettingNativeCallback() {
        return settings.forceEnableZoom;
    }

    public int getFlashModeSettingNativeCallback() {
        return settings.flashMode;
    }

    public int getFlashQualitySettingNativeCallback() {
        return settings.flashQuality;
    }

    public boolean getEnableFixedPositionSettingNativeCallback() {
        return settings.fixedPosition;
    }

    public int getCustomizedFontSizeNativeCallback() {
        return settings.fontSize;
    }

    public boolean getAutoSaveCookieSettingNativeCallback() {
        return settings.autoSaveCookie;
    }

    public boolean getDNTSettingNativeCallback() {
        return settings.doNotTrack;
    }

    public boolean getAdBlockerSettingNativeCallback() {
        return settings.adBlocker;
    }

    public boolean getMobileBrowserSettingNativeCallback() {
        return settings.requestDesktopMode;
    }

    public boolean getPopupBlockSettingNativeCallback() {
        return settings.blockPopupWindows;
    }

    public boolean getOverflowScrollSettingNativeCallback() {
        return settings.overflowScroll;
    }

    public boolean getSavePasswordSettingNativeCallback() {
        return settings.savePassword;
    }

    public boolean getHttpTunnelSettingNativeCallback() {
        return settings.httpTunnel;
    }

    public boolean getHttpTunnelFallbackSettingNativeCallback() {
        return settings.httpTunnelFallback;
    }

    public boolean getProxyErrorFallbackSettingNativeCallback() {
        return settings.proxyErrorFallback;
    }

    public boolean getEnableImgCompressionNativeCallback() {
        return settings.imageCompression;
    }

    public boolean isNightModeNativeCallback() {
        return settings.nightMode;
    }

    public native String ab();

    private native void nativeSetWindow(long loggableTime);

    private native void nativeClearAutocompleteData();

    private native void nativeGrantPermission(int requestId);

    private native void nativeRevokePermission(int requestId);

    public static native int gpl();

    public native boolean qee();

    public native void rstsrp(int loginMethod, String[] authToken, String[] subscriptionId, int status, int expiresInMonth, int totalLimit, int warning100, boolean isSubscribed);

    public static native String nativeGetWebHostServer();

    public static native String nativeGetThemeStoreServer();

    public static native String nativeGetNPServer();

    public static native String nativeGetClientInfoSubscriptionEmail();

    public native int gds();

    public native void qfav(int id, String favIcon, String label);

    public native void sp(double latitude, double longitude, double altitude, double accuracy, double bearing, double speed, long time);

    private native void sp(int primaryType, String subType, int count);

    public native void z(boolean enabled);

    public native void f(int id);
    public native void orc();
    public native void ffav(int id, String favIcon, String label);
    public native byte[] gcle();
    public native void a(String fPath, int w, int h, int ow, int ox, int oy, boolean forceImageRestore, boolean fastRestore);

    public native void rbe(String feedback);
    public native void rpd();
    public native void rpa(String origin, String permission, boolean granted);
    public native void sdo(int degrees);
    public native void soga();

    // Engine-side steps that the app calls under these names: starting the client after it is
    // published, timing the background disconnect, trimming tabs, and the download rewrite state.
    public native void start();

    public native void scheduleDisconnect(int delayMillis);

    public native void cancelDisconnect();

    public native void trimMemory(int maxTabsPerPage);

    public native void onAudioFocusLost();

    public native String getAuth();

    public native int getCloudMode();

    /**
     * Asks the engine for a new page at url; rstsrp is the twin that restores one from history.
     */
    public final void createPage(String url, int width, int height, int processId, int type, int tabType, boolean forceImageRestore, boolean isPrivate) {
        a(url, width, height, processId, type, tabType, forceImageRestore, isPrivate);
    }

    public static BrowserClient instance;

    public final Context context;
    public final HostContext host;
    public final BrowserSettings settings = new BrowserSettings();
    public LocationManager locationManager = null;
    /**
     * Guards faviconCallbacks. executeFaviconCallback looks up and removes an entry in one locked
     * step, so each callback id completes at most once even if it is reported twice.
     */
    public final Object lock = new Object();
    /**
     * Raw map keyed by the boxed callback id. Lookups box an int, so entries must use Integer keys
     * or they will never match.
     */
    public final HashMap faviconCallbacks = new HashMap<Integer, FaviconCallback>();

    /**
     * Holds permissions saved with commit set to true; it lives only as long as this object,
     * unlike the HasRequestedSitePermission preferences used when commit is false.
     */
    public final Bundle sitePermissions = new Bundle();
    /**
     * Credential store used instead of the credential preferences while
     * LemonUtilities.isIncognito() is true; nothing in it is written to disk.
     */
    public final Bundle credentialBundle = new Bundle();

    public boolean isReady = true;
    /**
     * Cached result of the last onClientPollNetworkConnectionNativeCallback.
     */
    public boolean isNetworkAvailable;

    public int connectionState = 0;
    public int connectionError = 0;

    /**
     * The server:port of the last binding whose stored credentials were sent. A repeat challenge
     * for the same binding then goes to the listeners instead of resending those credentials.
     * Every connect result clears it.
     */
    public String proxyKey;

    /**
     * Returned once by createBrowserPageNativeCallback and cleared there, so a page set here
     * serves only the next page request.
     */
    public PuffinPage pendingPage;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * BrowserClient; every task posted in this class runs there.
     */
    public final Handler handler = new Handler();

    public int timeoutMillis = 5000;

    public final ObserverList<ConnectionListener> connectionListeners = new ObserverList<>();
    public final ObserverList<ClientListener> clientListeners = new ObserverList<>();
    public final ObserverList<DownloadListener> downloadListeners = new ObserverList<>();
    public final ObserverList<PivotDataListener> pivotDataListeners = new ObserverList<>();
    public final ObserverList<PuffinIdListener> pivotPuffinIdListeners = new ObserverList<>();
    public final ObserverList<SyncUpdateListener> syncUpdateListeners = new ObserverList<>();
    public final ObserverList<WebMessageHandler> webMessageHandlers = new ObserverList<>();
    public final ObserverList<ViewModeListener> viewModeListeners = new ObserverList<>();
    /**
     * Last Surface rotation seen, from 0 to 3. onDisplayRotated compares against it so that an
     * unchanged orientation is not sent again.
     */
    public int rotation = 0;

    private long mNativeClass = 0;
    public final StateHelper stateHelper = new StateHelper();

    public WebNotification webNotification = null;

    @SuppressLint("infer")
    public BrowserClient(Context context,HostContext host, String server, boolean debugConnection) {
        this.context = context;
        this.host = host;
        
        // The initial rotation is read before the display listener is registered, so the first
        // display change calls sdo only if the orientation actually moved.
        this.rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            DisplayChangeListener displayChangeListener = new DisplayChangeListener();
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            ((DisplayManager) (context.getSystemService(Context.DISPLAY_SERVICE))).registerDisplayListener(displayChangeListener, this.handler);
            }
        }

        // Settings are loaded before nni, so any settings getter reached during engine setup reads
        // stored preferences rather than the field initializers.
        loadSettings();

        nni(server,context,debugConnection);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String firstLaunchTime = sp.getString("first_launch_time", null);

        // The time is written only when the key is absent, formatted as yyyy-MM-dd HH:mm:ss in
        // UTC. QueryFirstLaunchTime later returns this string unchanged.
        if (firstLaunchTime == null) {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            firstLaunchTime = formatter.format(new Date());

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("first_launch_time", firstLaunchTime);
            editor.apply();
        }

        ContentUriUtils.setFileProviderUtil(new FileProviderHelper(context));

        ClientEventHook clientEventHook = new ClientEventHook();
        // Replaces any existing ClientEventManager singleton with one wired to the empty
        // ClientEventHook.
        ClientEventManager.instance = new ClientEventManager(context, clientEventHook);

        // initialize web notification API
        if (WebNotification.instance != null) {
            throw new IllegalStateException("There must only be a single WebNotification.");
        }
        // The singleton check runs last, so a second construction throws only after nni and the
        // other steps above have already run. Afterwards WebNotification.instance and
        // webNotification refer to the same object.
        this.webNotification = WebNotification.instance = new WebNotification(context);
    }

    /**
     * The key joins url and site with a colon, so url a and site b give a:b. With commit true the
     * value stays in memory in sitePermissions; with commit false it is written to the
     * HasRequestedSitePermission preferences in the background through apply.
     */
    public final void savePermission(boolean commit, String url, String site, boolean allowed) {
        String key = String.format("%s:%s", url, site);
        if (commit) {
            sitePermissions.putBoolean(key, allowed);
        } else {
            SharedPreferences sp = context.getSharedPreferences("HasRequestedSitePermission", Context.MODE_PRIVATE);
            sp.edit().putBoolean(key, allowed).apply();
        }
    }

    public native void g();

    public native void ae(boolean available);

    public native void e();

    public native void cd2ct();

    @Override
    public final void onLocationChanged(Location location) {
        Objects.toString(location);
        updateLocation(location);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    /**
     * Sends all seven location fields to the native sp overload; accuracy, bearing and speed are
     * floats widened to double, and time stays in epoch milliseconds.
     */
    public final void updateLocation(Location location) {
        this.sp(
                location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy(), location.getBearing(), location.getSpeed(),
                location.getTime());
    }

    public native void d();
    public native void c();

    /**
     * With no ClientListener registered, the engine is answered at once with retry true. Otherwise
     * only the listeners are told, and nothing in this method answers for them.
     */
    @CalledByNative
    private void notifyServerNotResponding(boolean isHttpsSite) {
        if (this.clientListeners.size() > 0) {
            for (ClientListener listener : this.clientListeners) {
                listener.onNotifyServerNotResponding(isHttpsSite);
            }
        } else {
            nativeRespodServerNotResponding(isHttpsSite, true);
        }
    }

    public void signatureCheckFailedNativeCallback() {
    }

    /**
     * The li_check_times counter lives in the default preferences and reads as 0 until set;
     * setCheckNativeCallback overwrites it in the background through apply.
     */
    public int getCheckNativeCallback() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getInt("li_check_times", 0);
    }

    public native void sklc(String base64Key, String signature);

    public native int gcs();

    public native void sswc();

    public void setCheckNativeCallback(int checkCount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putInt("li_check_times", checkCount);
        editor.apply();
    }

    public native void sc();

    /**
     * A pendingPage, if set, is handed back first. Otherwise the activity that owns parentPageId
     * is used, falling back to any activity, and null is returned when neither exists. normal goes
     * into Params; the boolean passed to the PuffinPage constructor is false for internal pages
     * and true otherwise.
     */
    public PuffinPage createBrowserPageNativeCallback(boolean normal, int parentPageId, boolean isInternalPage, boolean isLowRevenue) {
        if (this.pendingPage != null) {
            PuffinPage pendingPage = this.pendingPage;
            this.pendingPage = null;
            return pendingPage;
        }
        AppLifecycleManager appLifecycleManager = ((ClientHostContext) this.host).appLifecycleManager;
        PuffinActivity activity = appLifecycleManager.findActivityByPage(parentPageId);
        if (activity == null) activity = appLifecycleManager.getAnyActivity();
        if (activity == null) {
            return null;
        }
        PuffinPage.Params args = new PuffinPage.Params(activity, activity.createSingleTab(), -1, normal, false);

        if(isInternalPage){
            return new PuffinPage(args,null,false,null);
        }else{
            return new PuffinPage(args,null,true,null);
        }
    }

    /**
     * size and faviconFilePath are not passed on. onComplete runs after the synchronized block, so
     * the listener's work does not hold the lock.
     */
    @CalledByNative
    public void executeFaviconCallback(int cbId, int size, String faviconFilePath) {
        FaviconCallback pListener;
        synchronized (this.lock) {
            pListener = (FaviconCallback) this.faviconCallbacks.get(cbId);
            if (pListener != null) {
                this.faviconCallbacks.remove(cbId);
            }
        }
        if (pListener != null) {
            pListener.onComplete();
        }
    }

    /**
     * proxyKey is cleared first, so stored proxy credentials are tried again after any connect
     * result. Codes 0 and 2 count as success: clientListeners hear every result, and
     * connectionListeners get onConnected only on success.
     */
    public void onClientDidConnectNativeCallback(int error) {
        this.proxyKey = null;
        Iterator it = this.clientListeners.iterator();
        while (it.hasNext()) {
            ((ClientListener) it.next()).onBrowserClientConnected(error == 0 || error == 2);
        }
        if (error == 0 || error == 2) {
            Iterator it2 = this.connectionListeners.iterator();
            while (it2.hasNext()) {
                ((ConnectionListener) it2.next()).onConnected();
            }
        }
    }

    @CalledByNative
    private void onNotifyFreemiumEvent(int eventId, long uid) {
        EventDispatcher.getInstance(LemonUtilities.context).post(new FreemiumEvent(eventId, uid));
    }

    @CalledByNative
    private void onNotifyIAPSubscriptionVerificationResult(int errCode, long uid) {
        EventDispatcher.getInstance(LemonUtilities.context).post(new SubscriptionCheckEvent(errCode, uid));
    }

    /**
     * Activation and deactivation both post the same SubscriptionChangedEvent with no arguments,
     * so productId and the receipt source are not passed on to receivers.
     */
    @CalledByNative
    private void onSubscriptionActivate(String productId, String iappReceiptSrc) {
        EventDispatcher.getInstance(LemonUtilities.context).post(new SubscriptionChangedEvent());
    }

    @CalledByNative
    private void onSubscriptionDeactivate() {
        EventDispatcher.getInstance(LemonUtilities.context).post(new SubscriptionChangedEvent());
    }

    /**
     * Stored credentials are tried only when this binding differs from proxyKey, and only if both
     * the username and the password are non-empty. For example, a first challenge for host h on
     * port 8080 sends the saved values and records h:8080; a second challenge for h:8080 skips
     * straight to the listeners, which get the jobId to answer.
     */
    public static void handleProxyAuthentication(BrowserClient browserClient, String server, int port, int jobId, String realm) {
        String bindingKey = server + ":" + port;
        String currentKey = browserClient.proxyKey;
        if (currentKey == null || !bindingKey.equals(currentKey)) {
            String username = browserClient.lcd(bindingKey + ":U");
            String password = browserClient.lcd(bindingKey + ":P");
            if (!username.isEmpty() && !password.isEmpty()) {
                browserClient.proxyKey = bindingKey;
                browserClient.nativeSetProxyAuthentication(username, password);
                return;
            }
        }
        Iterator it = browserClient.clientListeners.iterator();

        while (it.hasNext()) {
            ((ClientListener) it.next()).onNeedProxyAuthentication(jobId, server, port, realm);
        }
    }

    public void onNeedProxyAuthenticationNativeCallback(int jobId, String server, int port, String realm) {
        // Posted so that the credential lookup and any listener prompt run on the handler's thread
        // rather than the calling thread.
        this.handler.post(() -> {
            handleProxyAuthentication(this, server, port, jobId, realm);
        });
    }

    @CalledByNative
    public boolean onInstallAppNativeCallback(String appId) {
        return false;
    }

    @CalledByNative
    public boolean onIsAppInstalledNativeCallback(String appId) {
        return false;
    }

    @CalledByNative
    private void onMediaSessionInfoChangedNativeCallback(int id, boolean playing, boolean serverReplay, boolean supportFastForward, boolean supportRewind, String title, String artist, String album, String url, Bitmap artwork, int[] actions) {
        MediaSessionState param = new MediaSessionState();
        // A session the engine reports is an enabled one; its page url is shown as the origin.
        param.enabled = true;
        param.isPlaying = playing;
        param.serverReplay = serverReplay;
        param.supportFastForward = supportFastForward;
        param.supportRewind = supportRewind;
        param.title = title;
        param.artist = artist;
        param.album = album;
        param.origin = url;
        param.artwork = artwork;
        // The actions array is copied element by element into the new state's list.
        for (int action : actions) {
            param.actions.add(action);
        }
        MediaSessionManager manager = ((ClientHostContext) this.host).mediaSessionManager;
        // Without a media session manager, the whole report is dropped.
        if (manager != null) {
            // The old state is kept before it is replaced, so the server-replay check below
            // compares the engine's previous report with its new one.
            MediaSessionState previousState = manager.state;
            manager.state = param;
            // The session and the notification are refreshed from the new state before deciding
            // whether to call performAction.
            manager.updateMediaSession();
            manager.updateNotification();
            MediaSessionState currentState = manager.state;
            MediaSessionManager.MediaSessionListener delegate = manager.listener;
            // performAction(1) fires when playback runs while the session is disabled, and then the
            // session is hidden. It also fires when a server replay ends while still playing.
            if (currentState.isPlaying) {
                if (!manager.active) {
                    manager.performAction(1);
                    delegate.hideMediaSession();
                } else if (previousState.isPlaying && previousState.serverReplay && !currentState.serverReplay) {
                    manager.performAction(1);
                }
            }
            // Reported after every update, using the manager's own isPlaying rather than the
            // engine's flag.
            delegate.reportMediaSessionState(manager.isPlaying());
        }
    }

    @CalledByNative
    public void onMemoryPressureNativeCallback() {
        // Memory pressure is only relayed to listeners; nothing is trimmed here.
        Iterator it = this.clientListeners.iterator();
        while (it.hasNext()) {
            ((ClientListener) it.next()).onMemoryPressure();
        }
    }

    @CalledByNative
    private void onDisplayNotification(String authority, String id, String path, String alloc, int[] actions, long allocatedSize, boolean replaceLast, boolean badToken, Bitmap bm1, Bitmap bm2, Bitmap bm3, ActionInfo[] params) {
        // Forwards every argument unchanged to the WebNotification created in the constructor.
        this.webNotification.display(authority, id, path, alloc, actions, allocatedSize, replaceLast, badToken, bm1, bm2, bm3, params);
    }

    @CalledByNative
    public void onServerAddressUpdateNativeCallback() {
    }

    @CalledByNative
    public boolean onUninstallAppNativeCallback(String appId) {
        return false;
    }

    @CalledByNative
    private void onReportWebappDataSavingStats(String url, long dataAmountReceived, long dataAmountSaved) {
    }

    @CalledByNative
    private void onCloseNotification(String id) {
        webNotification.notificationManager.cancel(id, -1);
    }

    public void onConnectionStateChangedNativeCallback(int state) {
        Iterator it = this.connectionListeners.iterator();
        while (it.hasNext()) {
            ((ConnectionListener) it.next()).onConnectionStateChanged(state);
        }
        // Stored after the listeners have run, so during the callback connectionState still holds
        // the previous state.
        this.connectionState = state;
    }

    /**
     * Returns true only when an active network exists and reports isAvailable; a missing
     * ConnectivityManager also gives false. The answer is cached in isNetworkAvailable.
     */
    public boolean onClientPollNetworkConnectionNativeCallback() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                available = true;
            }
            this.isNetworkAvailable = available;
        } else {
            this.isNetworkAvailable = false;
        }
        toString();
        return this.isNetworkAvailable;
    }

    /**
     * Copies the default preferences into settings. Only the middle part is wrapped in the
     * delegate's beginLoadSettings and endLoadSettings calls, and c() follows once every field has
     * been assigned.
     */
    public final void loadSettings() {
        Context context = this.context;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String homePage = defaultSharedPreferences.getString("set_home_page", context.getString(R.string.default_homepage));
        BrowserSettings browserSettings = settings;
        browserSettings.homePage = homePage;
        browserSettings.defaultSearchEngine = defaultSharedPreferences.getString("default_search_engine_url", "");
        LemonUtilities.getDelegate().beginLoadSettings();
        String flashModeValue = defaultSharedPreferences.getString("flash_mode", "AUTO");
        CharSequence[] flashModeValues = context.getResources().getTextArray(R.array.pref_flash_mode_values);
        int flashMode = 0;
        // Linear search for the stored flash_mode in pref_flash_mode_values: a match at position 2
        // yields 2, and running off the end yields 1.
        while (true) {
            if (flashMode >= flashModeValues.length) {
                flashMode = 1;
                break;
            } else if (flashModeValues[flashMode].equals(flashModeValue)) {
                break;
            } else {
                flashMode++;
            }
        }
        browserSettings.flashMode = flashMode;

        String flashQualityValue = defaultSharedPreferences.getString("flash_quality", "MEDIUM");
        CharSequence[] flashQualityValues = context.getResources().getTextArray(R.array.pref_flash_quality_values);
        int flashQuality;
        int index = 0;
        // Same search for flash_quality, but a match at index i maps to 5 - 2i: index 0 gives 5,
        // index 1 gives 3, index 2 gives 1, and no match gives 1.
        while (true) {
            if (index >= flashQualityValues.length) {
                flashQuality = 1;
                break;
            } else if (flashQualityValues[index].equals(flashQualityValue)) {
                flashQuality = 5 - (index * 2);
                break;
            } else {
                index++;
            }
        }
        browserSettings.flashQuality = flashQuality;

        boolean flashIsPlatformSupported = defaultSharedPreferences.getBoolean("request_desktop_mode", LemonUtilities.isAcademy() || LemonUtilities.isDesktop());
        browserSettings.requestDesktopMode = !flashIsPlatformSupported;
        browserSettings.blockPopupWindows = defaultSharedPreferences.getBoolean("block_popup_windows", true);
        browserSettings.adBlocker = defaultSharedPreferences.getBoolean("enable_ad_blocker", LemonUtilities.isIncognito());
        browserSettings.forceEnableZoom = defaultSharedPreferences.getBoolean("enable_force_enable_zoom", false);
        browserSettings.savePassword = defaultSharedPreferences.getBoolean("enable_save_password", true);
        browserSettings.doNotTrack = defaultSharedPreferences.getBoolean("enable_do_not_track", false);
        browserSettings.overflowScroll = true;

        browserSettings.httpTunnel = defaultSharedPreferences.getBoolean("enable_http_tunnel", false);
        browserSettings.httpTunnelFallback = defaultSharedPreferences.getBoolean("enable_http_tunnel_fallback", false);
        browserSettings.proxyErrorFallback = defaultSharedPreferences.getBoolean("enable_proxy_error_fallback", true);

        LemonUtilities.getDelegate().endLoadSettings();

        int dataSavingsMode = DataSavingsModes.fromName(defaultSharedPreferences.getString("settings_data_savings_mode", "DEFAULT"));
        // The compression level is read whatever the data savings mode, with 30 as default.
        browserSettings.imageCompressionLevel = defaultSharedPreferences.getInt("image_compression_level", 30);

        // Indices 0 and 1 force compression on, with default occasion 2 or 3. Index 2 uses the
        // stored enable_image_compression (default false) and occasion 0. Any other index leaves
        // both fields as they were.
        switch (DataSavingsModes.indexOf(dataSavingsMode)) {
            case 0:
                browserSettings.imageCompression = true;
                browserSettings.imageCompressionOccasion = defaultSharedPreferences.getInt("image_compression_occasion", 2);
                break;
            case 1:
                browserSettings.imageCompression = true;
                browserSettings.imageCompressionOccasion = defaultSharedPreferences.getInt("image_compression_occasion", 3);
                break;
            case 2:
                browserSettings.imageCompression = defaultSharedPreferences.getBoolean("enable_image_compression", false);
                browserSettings.imageCompressionOccasion = defaultSharedPreferences.getInt("image_compression_occasion", 0);
                break;
        }

        browserSettings.fixedPosition = defaultSharedPreferences.getBoolean("enable_fixed_position", true);

        // In incognito the stored size is ignored and 16 is scaled by the system font scale, e.g.
        // a fontScale of 1.15 gives round(18.4) = 18.
        if(LemonUtilities.isIncognito())
            browserSettings.fontSize = Math.round(16.0f * context.getResources().getConfiguration().fontScale);
        else {
            try {
                // the stored font size may be a float or an int
                browserSettings.fontSize = Math.round(defaultSharedPreferences.getFloat("customized_font_size", 16.0F));
            } catch (ClassCastException e) {
                // getFloat throws ClassCastException when the key holds an int, and the int value
                // is read here instead.
                browserSettings.fontSize = defaultSharedPreferences.getInt("customized_font_size", 16);
            }
        }
        browserSettings.zoomFactor = defaultSharedPreferences.getFloat("default_zoom_factor", 1.0F);
        browserSettings.autoSaveCookie = defaultSharedPreferences.getBoolean("enable_auto_save_cookie", true);
        // Night mode follows the current system UI mode, not a stored preference.
        browserSettings.nightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

        c();
    }

    /**
     * Displays other than id 0, and rotations equal to the stored one, are ignored. Surface
     * rotations 0, 1, 2 and 3 are sent to sdo as 0, -90, 180 and 90 degrees; any other value sends
     * 0.
     */
    public final void onDisplayRotated(Display display) {
        if (display.getDisplayId() != 0) {
            return;
        }
        int rotation = display.getRotation();
        if (rotation == this.rotation) {
            return;
        }
        this.rotation = rotation;
        switch (rotation) {
            case 0:
                sdo(0);
                break;
            case 1:
                sdo(-90);
                break;
            case 2:
                sdo(180);
                break;
            case 3:
                sdo(90);
                break;
            default:
                sdo(0);
                break;
        }
    }

    /**
     * Returns the Base64 of the SHA-256 digest of the signature's X.509 DER encoding. Flag 0
     * (Base64.DEFAULT) ends the text with a newline, which trim removes; a 32-byte digest gives 44
     * characters. If the bytes do not parse as a certificate, or digesting fails, the result is an
     * empty string.
     */
    public String computeAppSignatureDigestNativeCallback(Signature signature) {
        X509Certificate x509Certificate;
        X509Certificate x509Certificate2;
        String str;
        InputStream inputStream = new ByteArrayInputStream(signature.toByteArray());
        CertificateFactory certificateFactory = null;
        try {
            certificateFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        if (certificateFactory == null) {
            x509Certificate = null;
        } else {
            try {
                x509Certificate2 = (X509Certificate) certificateFactory.generateCertificate(inputStream);
            } catch (CertificateException e2) {
                e2.printStackTrace();
                x509Certificate2 = null;
            }
            x509Certificate = x509Certificate2;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = x509Certificate != null ? messageDigest.digest(x509Certificate.getEncoded()) : new byte[0];
            str = Base64.encodeToString(digest, 0).trim();
        } catch (NoSuchAlgorithmException | CertificateEncodingException e3) {
            e3.printStackTrace();
            str = "";
        }
        return str;
    }

    public void onBrowserClientSetDownloadStateNativeCallback(final String downloadKey, final String mimeType, final String state, final String reason, final String downloadUrl) {
        // Each update goes synchronously to every DownloadListener, in iteration order, with the
        // arguments unchanged.
        for (DownloadListener downloadListener : this.downloadListeners) {
            downloadListener.onBrowserClientSetDownloadState(downloadKey, mimeType, state, reason, downloadUrl);
        }
    }

    public void onBrowserClientSetDownloadProgressNativeCallback(final String downloadKey, final long receivedBytes, final float percentage) {
        for (DownloadListener downloadListener : this.downloadListeners) {
            downloadListener.onBrowserClientSetDownloadProgress(downloadKey, receivedBytes, percentage);
        }
    }

    private native void uci();

    public void onPivotDataChangedNativeCallback() {
        for (PivotDataListener pivotDataListener : this.pivotDataListeners) {
            pivotDataListener.onPivotDataChanged();
        }
    }

    public void onPivotPuffinIdChangedNativeCallback() {
        // Stored proxy credentials are pushed to the engine again before any listener hears about
        // the id change.
        applyProxySettings();
        for (PuffinIdListener puffinPivotIdListener : this.pivotPuffinIdListeners) {
            puffinPivotIdListener.onPuffinIdChanged();
        }
    }

    public void onPivotPuffinFBInstallReferrerSetNativeCallback() {
    }

    /**
     * Writes each entry's username and password under address:port:U and address:port:P; for
     * example, address h and port 3128 give h:3128:U and h:3128:P, the same keys
     * handleProxyAuthentication reads back with lcd.
     */
    public final void applyProxySettings() {
        for (int i = 0; i < LemonUtilities.proxySettings.size(); i++) {
            String key = LemonUtilities.proxySettings.get(i).mAddress + ":" + LemonUtilities.proxySettings.get(i).mPort + ":U";
            String value = LemonUtilities.proxySettings.get(i).mUsername;
            scd(key, value);
            String key2 = LemonUtilities.proxySettings.get(i).mAddress + ":" + LemonUtilities.proxySettings.get(i).mPort + ":P";
            String value2 = LemonUtilities.proxySettings.get(i).mPassword;
            scd(key2, value2);
        }
    }

    /**
     * Entries are matched by address and port. A match gets the new credentials but keeps its
     * type; otherwise a new entry is appended. All entries are then pushed again, and these
     * credentials are sent as the current proxy authentication.
     */
    public final void updateProxySetting(int type, int port, String address, String username, String password) {
        ArrayList<ProxySetting> proxySettings = LemonUtilities.proxySettings;
        boolean found = false;
        for (int i = 0; i < proxySettings.size(); i++) {
            if (proxySettings.get(i).mAddress.equals(address) && proxySettings.get(i).mPort == port) {
                proxySettings.get(i).mUsername = username;
                proxySettings.get(i).mPassword = password;
                found = true;
                break;
            }
        }
        if (!found) {
            ProxySetting setting = new ProxySetting();
            setting.mType = type;
            setting.mAddress = address;
            setting.mPort = port;
            setting.mUsername = username;
            setting.mPassword = password;
            proxySettings.add(setting);
        }
        applyProxySettings();
        nativeSetProxyAuthentication(username, password);
    }

    @CalledByNative
    public void onReceiveWebNotification(String notification) {
        Handler handler = this.handler;
        // Four names, compared case-insensitively, are posted as tasks to the handler and go no
        // further. Any other notification reaches every WebMessageHandler synchronously, and
        // onWebNotification receives no payload.
        if (notification.equalsIgnoreCase("EnterTheaterMode")) {
            handler.post(new CallbackRunnable(1, this));
            return;
        }
        if (notification.equalsIgnoreCase("LeaveTheaterMode")) {
            handler.post(new LeaveTheaterModeTask(1, this));
            return;
        }
        if (notification.equalsIgnoreCase("ShowKeyboard")) {
            handler.post(new ShowKeyboardTask(1, this));
            return;
        }
        if (notification.equalsIgnoreCase("HideKeyboard")) {
            handler.post(new HideKeyboardTask(1, this));
            return;
        }
        for (WebMessageHandler webMessageHandler : this.webMessageHandlers) {
            webMessageHandler.onWebNotification();
        }
    }

    public void onRequireToUpdatePuffinSyncDataNativeCallback(String data_type) {
        // data_type is not passed on; every SyncUpdateListener is simply told to update.
        for (SyncUpdateListener syncUpdateListener : this.syncUpdateListeners) {
            syncUpdateListener.onUpdate();
        }
    }

    public void onReportConnectionErrorNativeCallback(int error) {
        for (ConnectionListener connectionListener : this.connectionListeners) {
            connectionListener.onConnectionError(error);
        }
        // Stored after the listeners have run, as with connectionState.
        this.connectionError = error;
    }

    public String getSearchEngineNativeCallback() {
        // Academy builds always get a fixed template with a {keywords} placeholder; others get the
        // stored default_search_engine_url, which is empty if it was never set.
        if (LemonUtilities.isAcademy()) {
            return "http://www.browser-search.example/academy/search/?q={keywords}";
        }
        return this.settings.defaultSearchEngine;
    }

    private native void onfclk(String channelId, String zoneId, int requestId, String keyword);

    private native void onfclz(String channelId, String zoneId, boolean enabled);

    /**
     * A web notification shown by WebNotification was clicked (actionIndex -1 for its body) or
     * dismissed; the engine hears it through the two natives above.
     */
    public final void onWebNotificationClicked(String id, String origin, int actionIndex, String reply) {
        onfclk(id, origin, actionIndex, reply);
    }

    public final void onWebNotificationClosed(String id, String origin, boolean byUser) {
        onfclz(id, origin, byUser);
    }

    public String getClientVersionNativeCallback() {
        return LemonUtilities.getClientVersion();
    }

    public String getDeviceIdNativeCallback() {
        return LemonUtilities.getDeviceId();
    }

    @CalledByNative
    public int getDeviceWidthNativeCallback() {
        int width;
        // From API 30 the maximum window bounds are used, and on older releases the default
        // display's real size; both measure the full screen in pixels rather than the current
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            width = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getMaximumWindowMetrics().getBounds().width();
        } else {
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
        }
        return width;
    }

    @CalledByNative
    public int getDeviceHeightNativeCallback() {
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            width = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getMaximumWindowMetrics().getBounds().height();
        } else {
            Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.y;
        }
        return width;
    }

    @CalledByNative
    private void onReceiveAsyncWebMessageNativeCallback(final String message,
            final long nativeCompletionCallbackPointer) {
        // The native completion pointer travels with the message to the handler thread and is
        // completed through nrawm by resolveAsyncWebMessage, reportError or the Invalid call
        // reply.
        this.handler.post(() -> {
            handleAsyncWebMessage(nativeCompletionCallbackPointer, this, message);
        });
    }

    /**
     * Asks each handler for a Promise in order. The first non-null one is chained and the method
     * returns at once, its result or error arriving later through nrawm. If no handler answers,
     * nrawm gets an empty result and the error text Invalid call.
     */
    public static void handleAsyncWebMessage(
            long nativeCompletionCallbackPointer, BrowserClient browserClient, String message) {
        for (WebMessageHandler webMessageHandler : browserClient.webMessageHandlers) {
            Promise<String> asyncResult = webMessageHandler.getAsyncResult(message);
            if (asyncResult != null) {
                asyncResult.then(
                        browserClient.new CallbackWrapper<>(
                                result -> resolveAsyncWebMessage(
                                        nativeCompletionCallbackPointer,
                                        browserClient,
                                        result)),
                        browserClient.new CallbackWrapper<>(
                                e -> reportError(browserClient, nativeCompletionCallbackPointer, e)));
                return;
            }
        }
        browserClient.nrawm(nativeCompletionCallbackPointer, "", "Invalid call");
    }

    public static void resolveAsyncWebMessage(
            long nativeCompletionCallbackPointer, BrowserClient browserClient, String result) {
        // Success path: the result goes with an empty error string.
        browserClient.nrawm(nativeCompletionCallbackPointer, result, "");
    }

    /**
     * Built-in queries are answered here with JSON or plain strings, and anything else goes to the
     * WebMessageHandlers. Date bounds follow the command as semicolon-separated name=value pairs,
     * e.g. QueryDataSavingsSummary;start_date=…;end_date=…, with values in yyyy-MM-dd.
     */
    public String onReceiveWebMessageNativeCallback(String message) {
        boolean bTick = message.startsWith("QueryDataSavingsSummary");
        boolean bTotal = message.startsWith("QueryDataSavingsDetails");
        if (bTick || bTotal) {

            Date startDate = null;
            Date endDate = null;
            String[] arg = message.split(";");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Segment 0 is the command. A pair without exactly one = is skipped, and an unparsable
            // date leaves that bound null, which is passed to isDateInRange as it is.
            for (int i = 1; i < arg.length; i++) {
                String[] var = arg[i].split("=");
                if (var.length == 2) {
                    if (var[0].equalsIgnoreCase("start_date")) {
                        try {
                            startDate = formatter.parse(var[1]);
                        } catch (ParseException e) {
                        }
                        // get start date
                    } else if (var[0].equalsIgnoreCase("end_date")) {
                        try {
                            endDate = formatter.parse(var[1]);
                        } catch (ParseException e) {
                        }
                        // get end date
                    }
                }
            }
            // Over the in-range days, client bytes are summed as DownloadBytes and the matching
            // server entry (0 if absent) as OriginalBytes; days of 100/400 and 300/900
            // client/server bytes give {"OriginalBytes":1300,"DownloadBytes":400}.
            if (message.startsWith("QueryDataSavingsSummary")) {
                if (DataUsageLogger.instance == null)
                    DataUsageLogger.instance = new DataUsageLogger();
                Objects.toString(startDate);
                Objects.toString(endDate);
                SharedPreferences sharedPreferences = LemonUtilities.context.getSharedPreferences("DataUsageLogger", 0);
                long originalBytes = 0L;
                long downloadBytes = 0L;
                for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("log_data_client_used_date_")) {
                        // 26 is the length of the log_data_client_used_date_ prefix, so date is
                        // the rest of the key; Long.parseLong throws if a stored value there is
                        // not numeric.
                        String date = key.substring(key.indexOf("log_data_client_used_date_") + 26);
                        if (DataUsageLogger.isDateInRange(date, startDate, endDate)) {
                            long clientBytes = Long.parseLong(entry.getValue().toString());
                            long serverBytes = sharedPreferences.getLong("log_data_server_used_date_" + date, 0L);
                            downloadBytes += clientBytes;
                            originalBytes += serverBytes;
                        }
                    }
                }
                JSONObject obj = new JSONObject();
                try {
                    obj.put("OriginalBytes", originalBytes);
                    obj.put("DownloadBytes", downloadBytes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                obj.toString();
                return obj.toString();
            } else {
                // Details: one object per in-range day with Date, OriginalBytes and DownloadBytes,
                // in the iteration order of the map from getAll, which is not sorted by date.
                if (DataUsageLogger.instance == null)
                    DataUsageLogger.instance = new DataUsageLogger();
                Objects.toString(startDate);
                Objects.toString(endDate);
                JSONArray arr = new JSONArray();
                SharedPreferences sharedPreferences = LemonUtilities.context.getSharedPreferences("DataUsageLogger", 0);
                for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                    String key = entry.getKey();
                    if (key.startsWith("log_data_client_used_date_")) {
                        String date = key.substring(key.indexOf("log_data_client_used_date_") + 26);
                        if (DataUsageLogger.isDateInRange(date, startDate, endDate)) {
                            long clientBytes = Long.parseLong(entry.getValue().toString());
                            long serverBytes = sharedPreferences.getLong("log_data_server_used_date_" + date, 0L);
                            JSONObject obj = new JSONObject();
                            try {
                                obj.put("Date", date);
                                obj.put("OriginalBytes", serverBytes);
                                obj.put("DownloadBytes", clientBytes);
                                arr.put(obj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                arr.toString();
                return arr.toString();
            }
        } else if (message.startsWith("QueryFirstLaunchTime")) {
            // Returns the UTC string saved at first construction, or an empty string if none was
            // saved.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String firstLaunchTime = sharedPref.getString("first_launch_time", "");
            return firstLaunchTime;
        } else if (message.equalsIgnoreCase("GetADID")) {
            // GetADID is always answered with an empty string.
            return "";
        } else if (message.equalsIgnoreCase("IsGooglePlayServicesAvailable")) {
            // The answer is JSON built by string concatenation, e.g. code 2 gives
            // {"resultCode":2,"isUserResolvableError":true}. Codes 1, 2, 3 and 9 are flagged
            // resolvable and 0 is not; any exception from the check reports 8 with false.
            int resultCode;
            boolean isUserRecoverableError = false;
            try {
                resultCode = PlayServicesAvailability.instance.checkAvailability(LemonUtilities.context, PlayServicesVersion.code);
                // Check if known recoverable error.
                if (resultCode != 0) {
                    AtomicBoolean initialized = PlayServicesUtil.initialized;
                    switch (resultCode) {
                        case 1:
                        case 2:
                        case 3:
                        case 9:
                            isUserRecoverableError = true;
                            break;
                    }
                }
            } catch (Exception e) {
                resultCode = 8;
            }
            String message_result = "{\"resultCode\":" + resultCode + ",\"isUserResolvableError\":" + isUserRecoverableError + "}";
            return message_result;
        } else {
            // Fallback: the first handler returning non-null wins; null tells the caller that
            // nobody answered.
            for (WebMessageHandler securityChecker : this.webMessageHandlers) {
                String result = securityChecker.handleWebMessage(message);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    public boolean useLargeImageCacheNativeCallback() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The data partition's total size, not its free space, must reach 2048 MiB. The block
        // count is cast to float before multiplying, so the product cannot overflow int; 1,000,000
        // blocks of 4096 bytes is about 3906 MiB, giving true.
        return (float) statFs.getBlockCount() * statFs.getBlockSize() / 1048576.0f >= 2048.0;
    }

    public void onRequireUpgradeNativeCallback(String newVersionName, String downloadUrl) {
        for (ClientListener clientListener : this.clientListeners) {
            clientListener.handleRequireUpgrade(newVersionName, downloadUrl);
        }
    }

    public void onSuggestUpgradeNativeCallback(String newVersionName, String downloadUrl) {
        for (ClientListener clientListener : this.clientListeners) {
            clientListener.handleSuggestUpgrade(newVersionName, downloadUrl);
        }
    }

    @CalledByNative
    public boolean needToShowVideoGestureTutorialNativeCallback() {
        // Returns true only the first time, because the flag is cleared as soon as it is read as
        // true; TV and desktop builds get false and leave the flag untouched.
        if (LemonUtilities.isTv() || LemonUtilities.isDesktop()) {
            return false;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        boolean shouldShow = defaultSharedPreferences.getBoolean("show_video_gesture_tutorial", true);
        if (shouldShow) {
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("show_video_gesture_tutorial", false);
            editor.apply();
        }
        return shouldShow;
    }

    public String onBrowserClientLoadCredentialNativeCallback(String url) {
        if (LemonUtilities.isIncognito()) {
            // Returns an empty string when nothing is stored, so a missing credential and a stored
            // empty one look the same to the caller.
            return this.credentialBundle.getString(url, "");
        }
        return this.context.getSharedPreferences("credential", Context.MODE_PRIVATE).getString(url, "");
    }

    public boolean onBrowserClientDeleteCredentialNativeCallback(String url) {
        if (LemonUtilities.isIncognito()) {
            if (this.credentialBundle.containsKey(url)) {
                this.credentialBundle.remove(url);
                return true;
            }
            return false;
        }
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("credential", Context.MODE_PRIVATE);
        // A stored empty string counts as absent, so false is returned and the key is kept; in
        // incognito only the key's presence in credentialBundle matters.
        if (sharedPreferences.getString(url, "").equals("")) {
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(url);
        editor.apply();
        return true;
    }

    public void onBrowserClientSaveCredentialNativeCallback(String url, String credential) {
        // Incognito saves go only to memory; other saves are persisted in the background through
        // apply.
        if (LemonUtilities.isIncognito()) {
            this.credentialBundle.putString(url, credential);
            return;
        }
        SharedPreferences.Editor edit = this.context.getSharedPreferences("credential", Context.MODE_PRIVATE).edit();
        edit.putString(url, credential);
        edit.apply();
    }

    /**
     * Returns the server_addresses asset with every line, including the last, ending in a newline.
     * A null host gives an empty string, and an IOException discards any partial text and also
     * returns empty; the stream is closed on every path.
     */
    @CalledByNative
    public String getDefaultServerAddressDataForEnterpriseNativeCallback() {
        HostContext host = this.host;
        if (host == null) {
            return "";
        }
        AssetManager assets = ((ClientHostContext) host).context.getResources().getAssets();
        StringBuffer buffer = new StringBuffer();
        InputStream stream = null;
        try {
            stream = assets.open("server_addresses");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line);
                buffer.append('\n');
            }
        } catch (IOException e) {
            buffer = new StringBuffer();
        } finally {
            LemonUtilities.closeQuietly(stream);
        }
        return buffer.toString();
    }

    public void enableLocationProviderNativeCallback(boolean isEnableProvider, boolean isHighAccuracy) {
        float minDistance;
        String provider;
        if (isEnableProvider) {
            // High accuracy asks for updates every 5 s or 1 m, and otherwise every 10 s or 100 m.
            long minTime = 10000;
            if (isHighAccuracy) {
                minTime = 5000;
                minDistance = 1.0f;
            } else {
                minDistance = 100.0f;
            }
            if (this.locationManager == null) {
                this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            }
            // TV always uses the network provider; elsewhere the network provider is chosen only
            // for low accuracy when it is enabled, and GPS otherwise.
            if (LemonUtilities.isTv() || (!isHighAccuracy && this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                provider = LocationManager.GPS_PROVIDER;
            }
            try {
                if (this.locationManager.isProviderEnabled(provider)) {
                    Location lastKnownLocation = this.locationManager.getLastKnownLocation(provider);
                    Objects.toString(lastKnownLocation);
                    long now = System.currentTimeMillis();
                    // A last known fix younger than minTime is delivered at once: with 10000 ms a
                    // fix 4 s old is used and one 12 s old is not. Regular updates are requested
                    // either way, with this object as the listener.
                    if (lastKnownLocation != null && now - lastKnownLocation.getTime() < minTime) {
                        updateLocation(lastKnownLocation);
                    }
                    this.locationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                }
            } catch (SecurityException e) {
                // After a permission failure the manager is dropped, so the next enable fetches it
                // again.
                this.locationManager.removeUpdates(this);
                this.locationManager = null;
            }
        } else {
            // Disabling only removes updates and keeps the manager for later calls.
            if (this.locationManager != null) {
                this.locationManager.removeUpdates(this);
            }
        }
    }

    public static void reportError(
            BrowserClient browserClient, long nativeCompletionCallbackPointer, Exception e) {
        // Failure path: an empty result, with the exception's toString as the error text.
        browserClient.nrawm(nativeCompletionCallbackPointer, "", e.toString());
    }
}
