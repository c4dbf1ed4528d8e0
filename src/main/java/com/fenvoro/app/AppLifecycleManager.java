/*
 * Starts the app's native libraries, command line, crash handling and shared BrowserClient on the
 * first activity or service that arrives, then follows activity and service lifecycles to decide
 * when that client stays connected or is suspended. Activity callbacks keep started and resumed
 * counts and the list of live PuffinActivity objects, while service callbacks set alive flags; all
 * of these feed scheduleUpdateConnectionState, which runs updateConnectionState at once or after
 * SUSPEND_DELAY. BrowserClient callbacks record server-not-responding, upgrade and proxy-auth
 * state in BrowserClientState, so activities started later show the same dialogs. Download
 * callbacks write progress and state to the download database and post notifications. The
 * constructor must run before get() returns non-null, and ensureInitialized must run before
 * anything that uses mBrowserClient.
 */
package com.fenvoro.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvoro.crashReport.CrashReporter;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.ClientDelegate;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.mediasession.MediaSessionManager;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

import org.chromium.base.CommandLine;
import org.chromium.base.PathUtils;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.library_loader.ProcessInitException;
import org.chromium.ui.base.Clipboard;

import unnamed.AppComponents;
import unnamed.ClientHostContext;
import unnamed.CloudFile;
import unnamed.ClipboardWatcher;
import unnamed.CrashHandler;
import unnamed.DownloadDatabase;
import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadNotifier;
import unnamed.DownloadRecord;
import unnamed.DownloadState;
import unnamed.Downloads;
import unnamed.DownloadsChangedEvent;
import unnamed.NotificationBuilder;
import unnamed.NotificationBuilderFactory;
import unnamed.NotificationIdGenerator;
import unnamed.QueryUtils;
import unnamed.SelectionBuilder;
import unnamed.ServiceStarter;
import unnamed.UpgradeCheck;

/**
 * AppLifecycleManager is the entrance of the app.
 * It takes the responsibility of the initialization and finalization of the app.
 * It can manage app's components by receiving the event from both activities and services.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks, BrowserClient.ClientListener, BrowserClient.DownloadListener, ServiceConnection, MediaSessionManager.MediaSessionListener {
    private static final String LOGTAG = "com.fenvoro.app.a";
    /**
     * Delay in milliseconds (10 seconds) before a delayed connection-state check runs. Every
     * reschedule first removes the pending task, so an activity or service that comes back within
     * this window cancels the pending suspend.
     */
    private static final long SUSPEND_DELAY = 10000l;
    /**
     * Intent extra key read in initChrome; when present its value is saved in the "puffin_sync"
     * preferences and reused on later launches that lack the extra.
     */
    private static final String PUFFIN_SYNC_DEV = "puffin-sync-dev";
    private static final String PRIVATE_DATA_DIRECTORY_SUFFIX = "puffin";
    /**
     * Assigned in the constructor, so get() returns the most recently constructed instance, or
     * null before any is constructed.
     */
    private static AppLifecycleManager sInstance;

    protected Context mContext;
    protected Handler mHandler;
    protected BrowserClient mBrowserClient;
    /**
     * PuffinActivity objects that are created and not yet destroyed, in creation order.
     * handleSuggestUpgrade uses element 0, and an empty list is one of the two conditions for
     * last-chance finalization.
     */
    protected ArrayList<PuffinActivity> mPuffinActivities;
    /**
     * PuffinActivity objects that have already had pending dialogs replayed in onActivityStarted,
     * so a later restart of the same activity does not show them again.
     */
    protected ArrayList<Activity> mInitializedActivities;

    /**
     * Server address taken from the "RBS" intent extra; it stays null when the extra is absent,
     * and initBrowserClient then passes an empty string.
     */
    protected String mServer = null;
    protected boolean mDebugConnection;

    protected int mStartedActivityCount; // count activities in started state
    /**
     * Rises on each PuffinActivity resume and falls on each pause. Reaching zero answers a pending
     * server-not-responding prompt, and the delayed resume task checks it to skip work if the
     * activity paused again.
     */
    protected int mResumedPuffinActivityCount;
    protected Activity mCurrentActivity;
    protected PuffinActivity mCurrentPuffinActivity;

    /**
     * Pending dialog state kept here so that activities started after the event can still show the
     * dialog.
     */
    private BrowserClientState mBrowserClientState;
    /**
     * Set when the last PuffinActivity is destroyed; the next PuffinActivity created calls
     * updateClientInfo once and clears it.
     */
    private boolean mUpdateClientInfo;

    /**
     * True between onServiceConnected and onServiceDisconnected for PuffinDownloadService; while
     * true the client is not suspended and finalization is held back.
     */
    private boolean mDownloadServiceAlive;
    /**
     * Last suspend decision applied to the client. It starts false, so a first
     * updateConnectionState that also computes false only runs the foreground hook and leaves the
     * client untouched.
     */
    private boolean mClientSuspended;

    /*
     * Set from the "ignore-init-tab" extra; when true, getAnyActivity() returns null.
     */
    private boolean mIgnoreInitTab;

    /**
     * Makes sure TaskRemovalMonitorService is started only once; finalization stops the service
     * and resets this flag so a later resume starts it again.
     */
    private boolean mTaskRemovalMonitorServiceStarted = false;

    /**
     * Created lazily and then reused, because Handler.removeCallbacks only cancels a pending post
     * of this same Runnable instance.
     */
    private Runnable mUpdateConnectionStateTask = null;
    private boolean mNotificationServiceAlive = false;
    private boolean mGcmListenerServiceAlive;

    /**
     * Last value from reportMediaSessionState; while true the client is not suspended.
     */
    private boolean mIsMediaSessionRunning;
    /**
     * Stays null below Lollipop, so every use is null-checked.
     */
    protected MediaSessionManager mMediaSessionManager;

    /**
     * Null when no ConnectivityManager is available. Otherwise it is registered only while at
     * least one activity is started.
     */
    private BroadcastReceiver mNetworkStateIntentReceiver;

    public static AppLifecycleManager get() {
        return sInstance;
    }

    /**
     * Runs on a thread with a Looper, because new Handler() binds to the calling thread's Looper,
     * and all delayed tasks in this class run there.
     */
    public AppLifecycleManager(Context context) {
        sInstance = this;

        mContext = context;
        mPuffinActivities = new ArrayList<PuffinActivity>();
        mInitializedActivities = new ArrayList<Activity>();
        mHandler = new Handler();
        mBrowserClientState = new BrowserClientState();

        if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            mMediaSessionManager = new MediaSessionManager(mContext, this);
        }
    }

    /**
     * Overwrites mServer only when the "RBS" extra is present; otherwise it keeps any earlier
     * value.
     */
    private void checkToSetRBSInfo(Intent intent){
        // Check rbs param
        String rbs = intent.getStringExtra("RBS");
        if (rbs != null) {
            mServer = rbs;
        }
    }

    /**
     * Work only happens while mBrowserClient is null, so only the first intent's extras
     * ("breakpad", "forceUpdate", "passthrough" and so on) take effect. Later activities or
     * services only reach the null check. Order matters: init reads the intent and sets mServer
     * before initBrowserClient creates the client, and the crash reporter is set up before
     * start().
     */
    private void ensureInitialized(Intent intent) {
        if (this.mBrowserClient == null) {
            init(intent);
            initBrowserClient();

            final boolean breakpad;

            // crash report is enabled when both hold:
            // 1. the Intent has no "breakpad" extra, or it is true
            // 2. file PuffinDisableBreakpad does not exist in the Downloads directory
            if (null == intent.getExtras() || intent.getExtras().getBoolean("breakpad", true)) {
                File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File disableBreakPad = new File(downloads, "PuffinDisableBreakpad");
                breakpad = !disableBreakPad.exists();
            } else {
                breakpad = false;
            }

            if (breakpad) {
                // The native crash handler writes under the app's private files directory.
                CrashReporter.Holder.INSTANCE.breakpadHandler.init(mContext.getFilesDir().toString());
            }

            // Started only after initBrowserClient has registered this object as a download and
            // client listener, so no early callbacks are missed.
            mBrowserClient.start();
        }
    }

    /**
     * Reuses the static BrowserClient.instance when it already exists, so the server and debug
     * flag given at first construction stay in force. This object is then added as an observer to
     * the client's download and client listener lists.
     */
    public void initBrowserClient() {
        BrowserClient.HostContext delegate = createBrowserClientDelegate();
        String server = mServer != null ? mServer : "";
        if (BrowserClient.instance == null) {
            BrowserClient.instance = new BrowserClient(
                    mContext,
                    delegate,
                    server,
                    mDebugConnection);
        }
        mBrowserClient = BrowserClient.instance;
        mBrowserClient.downloadListeners.addObserver(this);
        mBrowserClient.clientListeners.addObserver(this);
    }

    /**
     * Returns null here; init stores whatever this returns in LemonUtilities.delegate.
     */
    public ClientDelegate createAppDelegate() {
        return null;
    }

    /**
     * mMediaSessionManager may be null below Lollipop, and that null is passed straight into
     * ClientHostContext.
     */
    public BrowserClient.HostContext createBrowserClientDelegate() {
        return new ClientHostContext(mContext, this,mMediaSessionManager);
    }

    /**
     * Handle UncaughtException and try to report to us
     */
    public void init(Intent intent) {
        // Native libraries are loaded first, before the crash handler, data path and Chromium
        // command line are set up.
        loadLibrary();

        // The previous default handler is saved in LemonUtilities.defaultHandler, and CrashHandler
        // is installed only when nothing has been saved yet, so repeated init calls do not wrap
        // the handler twice.
        if (LemonUtilities.defaultHandler == null) {
            LemonUtilities.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }

        LemonUtilities.delegate = createAppDelegate();

        initDataPath();
        initChrome(intent);
        initNetworkStateReceiver();

        boolean forceUpdate = intent.getBooleanExtra("forceUpdate", false);
        // Clear cached data after an update or when forced
        if (forceUpdate || LemonUtilities.savedVersion < LemonUtilities.getVersionCode()) {
            LemonUtilities.deleteRecursively(mContext.getDir("certificate", Context.MODE_PRIVATE));
            LemonUtilities.deleteRecursively(new File(mContext.getExternalFilesDir(null), "fonts"));
            LemonUtilities.deleteRecursively(mContext.getDir("fonts", Context.MODE_PRIVATE));
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            editor.putInt("native_crash_count", 0);
            editor.apply();
        }
        // The external "tmp" directory is emptied on every init, not only after an update.
        LemonUtilities.deleteRecursively(new File(mContext.getExternalFilesDir(null), "tmp"));
        try {
            // An empty .nomedia file tells Android media scanning to skip the app's external files
            // directory. If the file cannot be created, the error is ignored and init continues.
            new File(mContext.getExternalFilesDir(null), ".nomedia").createNewFile();
        } catch (IOException e) {
        }

        // Must run inside init, because ensureInitialized calls init before initBrowserClient
        // reads mServer.
        checkToSetRBSInfo(intent);

        // Check Ignore init tab param for open pdf, download file, etc.
        if (intent.getBooleanExtra("ignore-init-tab", false)) {
            mIgnoreInitTab = true;
        }

        // Flag 0 (no BIND_AUTO_CREATE) does not start the download service. onServiceConnected
        // fires only once that service is running through some other path.
        mContext.bindService(new Intent(mContext, PuffinDownloadService.class), this, 0);
        Downloads.holder = Downloads.create(mContext);
    }

    private void loadLibrary() {
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("puffin");
        } catch (UnsatisfiedLinkError ue) {
            ue.toString();
        }
    }

    /**
     * The application's data directory plus a trailing separator is handed to BrowserClient.ad and
     * stored in LemonUtilities.dataDirectory. If the package cannot be found, both are left unset.
     */
    private void initDataPath() {
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo;
        String packageName = mContext.getPackageName();

        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            String dataDir = applicationInfo.dataDir + File.separator;
            BrowserClient.ad(dataDir);
            LemonUtilities.dataDirectory = dataDir;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Builds the argument array for Chromium's CommandLine. Element 0 is an empty placeholder,
     * followed by fixed and intent-driven switches. CommandLine.init and the native library loader
     * then run, so the switches must be complete before that point.
     */
    private void initChrome(Intent intent) {
        ArrayList<String> parameters = new ArrayList<String>();

        parameters.add(""); // chrome use args[0] to be a identification

        parameters.add("--in-process-gpu");

        if (intent.hasExtra("passthrough")) {
            String passthrough = intent.getStringExtra("passthrough");
            // Comma-separated switches are appended as they are, with no trimming. For example,
            // "--a,--b" adds "--a" and "--b", and "--a,,--b" also adds an empty string between
            // them.
            String pass[] = passthrough.split(",");
            for (String p : pass) {
                parameters.add(p);
            }
        }

        boolean puffinSyncDev = false;
        // The extra, when present, wins and is saved. Otherwise the saved value is used,
        // defaulting to false, so the dev switch persists across launches that omit the extra.
        if (intent.hasExtra(PUFFIN_SYNC_DEV)) {
            puffinSyncDev = intent.getBooleanExtra(PUFFIN_SYNC_DEV, false);
            SharedPreferences sp = mContext.getSharedPreferences("puffin_sync", Context.MODE_PRIVATE);
            sp.edit().putBoolean("dev", puffinSyncDev).apply();
        } else {
            SharedPreferences sp = mContext.getSharedPreferences("puffin_sync", Context.MODE_PRIVATE);
            puffinSyncDev = sp.getBoolean("dev", false);
        }

        if (puffinSyncDev) {
            parameters.add("--puffin-sync-dev");
        }

        if (intent.getBooleanExtra("enable-compositor-clip-paint", false)) {
            parameters.add("--enable-compositor-clip-paint");
        }

        Integer trialLimit = intent.getIntExtra("trial-limit", 0);
        // Zero, which is also the default when the extra is absent, and negative values add no
        // switch.
        if (trialLimit > 0) {
            parameters.add("--trial-limit=" + trialLimit);
        }

        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = app.metaData;
            // A missing key yields 0 and no switch. For example, 240 divided by DENSITY_DEFAULT
            // 160 gives "--force-device-scale-factor=1.5".
            int forceDensityDPI = metaData.getInt("force_density_dpi");

            if (forceDensityDPI != 0) {
                parameters.add("--force-device-scale-factor=" + (float)forceDensityDPI / (float)DisplayMetrics.DENSITY_DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        String[] args = new String[parameters.size()];
        parameters.toArray(args);

        for (String param : args) {
        }

        // The command line must be set before LibraryLoader initializes the native side, which
        // reads these switches.
        CommandLine.init(args);
        PathUtils.setPrivateDataDirectorySuffix();
        try {
            LibraryLoader.getInstance().setLibraryProcessType(1);
            LibraryLoader.getInstance().ensureInitialized();
        } catch (ProcessInitException e) {
            // The whole process exits with status -1 if native initialization fails.
            System.exit(-1);
        }
    }

    private void initNetworkStateReceiver() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only creates the receiver; onActivityStarted registers it when the first activity
        // starts, and onActivityStopped unregisters it when the last one stops.
        if (cm != null)
            mNetworkStateIntentReceiver = new NetworkStateReceiver();
    }

    /**
     * Returns the first PuffinActivity, in creation order, whose createPage(routingId) is
     * non-null, or null when none matches or the list is empty.
     */
    public PuffinActivity findActivityByPage(int routingId) {
        for (PuffinActivity activity : mPuffinActivities) {
            if (activity.createPage(routingId) != null)
                return activity;
        }
        return null;
    }

    /**
     *
     * @param activity
     * @return true if the intent of the DispatcherActivity is a show-tab request
     */
    public boolean handleDispatcher(DispatcherActivity activity) {
        Intent intent = activity.getIntent();
        // The action must equal the package name followed by ".SHOW_TAB". The method returns true
        // for that action even when no activity owns the routing id, which falls back to -1 if the
        // extra is missing.
        if (intent.getAction() != null &&
            intent.getAction().equals(mContext.getPackageName() + ".SHOW_TAB")) {

            PuffinActivity puffinActivity = findActivityByPage(intent.getIntExtra("routingId", -1));
            if (puffinActivity != null) {
                sendIntentToActivity(puffinActivity, intent);
            }

            // disable animation
            activity.overridePendingTransition(0, 0);

            return true;
        }
        return false;
    }

    /**
     * Send new intent to an existing activity and bring it to front
     */
    public void sendIntentToActivity(PuffinActivity activity, Intent intent) {
        try {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            manager.moveTaskToFront(activity.getTaskId(), 0);
        } catch (Exception e) {
        }
        String action = intent.getAction();
        if (action != null && action.equals(Intent.ACTION_MAIN)) {
            // Ignore
        } else {
            activity.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Any activity may be the first one created, so init here as well.
        this.ensureInitialized(activity.getIntent());
        if (activity instanceof PuffinActivity) {
            // Only the first PuffinActivity becomes current here; later ones become current when
            // they resume.
            if (mCurrentPuffinActivity == null) {
                mCurrentPuffinActivity = (PuffinActivity) activity;
            }

            // Checked before the activity is added, so it fires when the previous PuffinActivity
            // list had emptied.
            if (mUpdateClientInfo) {
                mUpdateClientInfo = false;
                mBrowserClient.updateClientInfo();
            }
            mPuffinActivities.add((PuffinActivity) activity);
        }

        mCurrentActivity = activity;

        if (activity instanceof DispatcherActivity) {
            // Runs after mCurrentActivity is set, so the dispatcher is the current activity while
            // the SHOW_TAB intent is handled.
            handleDispatcher((DispatcherActivity)activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof PuffinActivity) {
            if (activity == mCurrentPuffinActivity) {
                mCurrentPuffinActivity = null;
            }

            // Removal from both lists keeps destroyed activities from being shown dialogs or
            // searched by routing id.
            mPuffinActivities.remove(activity);
            mInitializedActivities.remove(activity);

            if (mPuffinActivities.size() == 0) {
                mUpdateClientInfo = true;
            }
        }
        if (activity == mCurrentActivity) {
            mCurrentActivity = null;
        }
        // Called for every destroyed activity; it only acts once no PuffinActivity and no download
        // service remain.
        notifyLastChanceFinalizationIfNeeded();

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof PuffinActivity) {
            PuffinActivity puffinActivity = ((PuffinActivity) activity);
            if (puffinActivity.notRespondingDialog != null) {
                puffinActivity.notRespondingDialog.cancel();
                puffinActivity.notRespondingDialog = null;
            }

            // When the last resumed PuffinActivity pauses with a prompt still pending, the client
            // is answered with the stored restart flag and true. The pending state is cleared so
            // later starts do not show it again.
            if (--mResumedPuffinActivityCount == 0) {
                if (mBrowserClientState.serverNotResponding) {
                    mBrowserClientState.serverNotResponding = false;
                    mBrowserClient.respondServerNotResponding(mBrowserClientState.serverNotRespondingFlag, true);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof PuffinActivity) {
            mResumedPuffinActivityCount++;
            mCurrentPuffinActivity = ((PuffinActivity) activity);
            // After 500 ms, the task runs only if some PuffinActivity is still resumed, so a quick
            // pause skips it. It then starts TaskRemovalMonitorService once and makes both
            // clipboard listeners re-read the primary clip.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mResumedPuffinActivityCount > 0) {
                        if (!mTaskRemovalMonitorServiceStarted) {
                            mContext.startService(new Intent(mContext, TaskRemovalMonitorService.class));
                            mTaskRemovalMonitorServiceStarted = true;
                        }

                        Clipboard.getInstance().onPrimaryClipChanged();
                        ClipboardWatcher.listener.onPrimaryClipChanged();
                    }
                }
            }, 500l);
        }
        mCurrentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first started activity (0 to 1)
        // registers the receiver, activates the media session and updates the connection state at
        // once, resuming the client without delay.
        if (mStartedActivityCount++ == 0) {
            if (mNetworkStateIntentReceiver != null) {
                mContext.registerReceiver(this.mNetworkStateIntentReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            if (mMediaSessionManager != null) {
                mMediaSessionManager.setActive(true);
            }

            scheduleUpdateConnectionState(0);
        }
        if (activity instanceof PuffinActivity) {
            // Dialogs pending in BrowserClientState are replayed once per activity, with the same
            // shared dismiss listeners the open dialogs use.
            if (!mInitializedActivities.contains(activity)) {
                mInitializedActivities.add(activity);

                PuffinActivity puffinActivity = (PuffinActivity) activity;
                // Activities started later pick up pending dialogs here
                if (mBrowserClientState.serverNotResponding) {
                    puffinActivity.showNotRespondingDialog(mBrowserClientState.serverNotRespondingFlag,
                            mBrowserClientState.serverNotRespondingListener);
                }

                if (mBrowserClientState.upgradeRequired) {
                    puffinActivity.showUpgradeDialog(
                            mBrowserClientState.upgradeMessage,
                            mBrowserClientState.upgradeUrl);
                }

                if (mBrowserClientState.proxyAuthRequired) {
                    puffinActivity.showAuthDialog(mBrowserClientState.proxyRequestId,
                            mBrowserClientState.proxyHost,
                            mBrowserClientState.proxyPort,
                            mBrowserClientState.proxyRealm,
                            mBrowserClientState.proxyDismissListener);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement means only the last stop (1 to 0) unregisters the receiver and deactivates
        // the media session. The suspend check is delayed by SUSPEND_DELAY, so a restart within 10
        // seconds cancels it.
        if (--mStartedActivityCount == 0) {
            if (mNetworkStateIntentReceiver != null) {
                mContext.unregisterReceiver(mNetworkStateIntentReceiver);
            }
            if (mMediaSessionManager != null) {
                mMediaSessionManager.setActive(false);
            }
            scheduleUpdateConnectionState(SUSPEND_DELAY);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onNotifyServerNotResponding(final boolean restart) {
        // The flag and one shared dismiss listener are stored for activities started later.
        // Dismissing the dialog in any activity clears the pending state and cancels the dialogs
        // in every other PuffinActivity.
        mBrowserClientState.serverNotResponding = true;
        mBrowserClientState.serverNotRespondingFlag = restart;
        mBrowserClientState.serverNotRespondingListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBrowserClientState.serverNotResponding = false;
                mBrowserClientState.serverNotRespondingListener = null;
                for (PuffinActivity activity : mPuffinActivities) {
                    if (activity.notRespondingDialog != null) {
                        activity.notRespondingDialog.cancel();
                        activity.notRespondingDialog = null;
                    }
                }
            }
        };

        for (PuffinActivity activity : mPuffinActivities) {
            activity.showNotRespondingDialog(restart, mBrowserClientState.serverNotRespondingListener);
        }
    }

    @Override
    public void handleSuggestUpgrade(String upgradeMessage, String upgradeUrl) {
        // Only the first live PuffinActivity gets an UpgradeCheck, and only when it has none yet.
        // Nothing is stored for later activities, so the suggestion is dropped when no
        // PuffinActivity exists.
        if (mPuffinActivities.size() > 0) {
            PuffinActivity activity = mPuffinActivities.get(0);
            if (activity.upgradeChecker == null) {
                // The given upgrade URL gets clientType, puffinId and force=0 appended as query
                // parameters.
                String url = Uri.parse(upgradeUrl).buildUpon()
                        .appendQueryParameter("clientType", BrowserClient.gct())
                        .appendQueryParameter("puffinId", activity.browserClient.gpi())
                        .appendQueryParameter("force", "0")
                        .toString();
                activity.upgradeChecker = new UpgradeCheck(activity, url, true);
                activity.upgradeChecker.setOnChangedListener(new UpgradeListener(activity, upgradeMessage));
            }
        }
    }

    @Override
    public void handleRequireUpgrade(String upgradeMessage, String upgradeUrl) {
        // Stored with no dismiss listener, so every PuffinActivity started afterward also shows
        // the upgrade dialog.
        mBrowserClientState.upgradeRequired = true;
        mBrowserClientState.upgradeMessage = upgradeMessage;
        mBrowserClientState.upgradeUrl = upgradeUrl;

        for (PuffinActivity activity : mPuffinActivities) {
            activity.showUpgradeDialog(upgradeMessage, upgradeUrl);
        }
    }

    @Override
    public void onNeedProxyAuthentication(int requestId, String host, int port, String realm) {
        // Same pattern as the server-not-responding prompt: request details and one shared dismiss
        // listener are stored, and dismissing in one activity clears the flag and cancels every
        // other open auth dialog.
        mBrowserClientState.proxyAuthRequired = true;
        mBrowserClientState.proxyRequestId = requestId;
        mBrowserClientState.proxyHost = host;
        mBrowserClientState.proxyPort = port;
        mBrowserClientState.proxyRealm = realm;
        mBrowserClientState.proxyDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBrowserClientState.proxyAuthRequired = false;
                mBrowserClientState.proxyDismissListener = null;
                for (PuffinActivity activity : mPuffinActivities) {
                    if (activity.authDialog != null) {
                        activity.authDialog.cancel();
                        activity.authDialog = null;
                    }
                }
            }
        };
        for (PuffinActivity puffinActivity : mPuffinActivities) {
            puffinActivity.showAuthDialog(requestId, host, port, realm,
                    mBrowserClientState.proxyDismissListener);
        }
    }

    @Override
    public void onMemoryPressure() {
        // Client memory pressure reaches every live PuffinActivity as
        // TRIM_MEMORY_RUNNING_CRITICAL.
        for (PuffinActivity activity : mPuffinActivities) {
            activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        }
    }

    @Override
    public void onBrowserClientConnected(boolean isReconnect) {
        // A successful connection clears any pending not-responding prompt, closes open prompts
        // and lets each activity dismiss its upload dialog.
        mBrowserClientState.serverNotResponding = false;
        mBrowserClientState.serverNotRespondingListener = null;

        for (PuffinActivity activity : mPuffinActivities) {
            if (activity.notRespondingDialog != null) {
                activity.notRespondingDialog.cancel();
                activity.notRespondingDialog = null;
            }

            activity.dismissUploadDialog(isReconnect);
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The current display is sent to the client after each connect, so it starts from the real
        // rotation.
        mBrowserClient.onDisplayRotated(display);

        // Resume downloads that were interrupted before now
        try (SQLiteOpenHelper helper = new DownloadDatabaseHelper(mContext)) {
            if (!DownloadDatabaseHelper.queryDownloads(helper.getReadableDatabase(), "time < ?",
                    new String[]{String.valueOf(System.currentTimeMillis())}).isEmpty()) {
                Intent intent = new Intent(mContext, PuffinDownloadService.class);
                intent.setAction("resumeInterruptedDownload");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ServiceStarter.Api26.startForegroundService(mContext, intent);
                } else {
                    mContext.startService(intent);
                }
            }
        }

        if (isReconnect) {
            // Mark all pending or in progress cloud downloads as failed
            DownloadDatabase db = DownloadDatabase.getInstance(false);
            ArrayList<Long> ids = new ArrayList<>();

            SQLiteDatabase writableDatabase = db.getWritableDatabase();
            final SelectionBuilder selection = new SelectionBuilder();
            selection.add("cloudProvider != ?");
            selection.add("state != ?");
            selection.add("state != ?");
            selection.add("state != ?");

            String queryString = selection.toString();
            String[] selectionArgs = new String[]{
                    String.valueOf(0),
                    String.valueOf(1),
                    String.valueOf(2),
                    String.valueOf(4)
            };
            Cursor cursor = writableDatabase.query(
                    "downloads",
                    new String[] {"_id"},
                    queryString,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            // When nothing matches, the cursor is closed and the method returns without running
            // the update.
            boolean found = cursor.moveToFirst();
            if (!found) {
                cursor.close();
                return;
            }

            do {
                long downloadId = cursor.getLong(cursor.getColumnIndex("_id"));
                ids.add(downloadId);
            } while (cursor.moveToNext());
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("state", 4);
            writableDatabase.update(
                    "downloads",
                    values,
                    queryString,
                    selectionArgs
            );
        }
    }

    /**
     * The progress callback is ignored when the key is unknown, the entry has no record yet, or
     * the record is in neither in-progress state. The map lookup is synchronized on entries
     * because the state callback removes keys.
     */
    @Override
    public void onBrowserClientSetDownloadProgress(String downloadKey, long receivedBytes, float percentage) {
        DownloadNotifier downloadNotifier = AppComponents.instance.downloadNotifier;
        DownloadNotifier.Entry entry;
        synchronized (downloadNotifier.entries) {
            if (downloadNotifier.entries.containsKey(downloadKey)) {
                entry = downloadNotifier.entries.get(downloadKey);
            } else {
                entry = null;
            }
        }

        if (entry == null) {
            return;
        }

        DownloadRecord download = entry.download;
        if (download == null) {
            return;
        }

        if (download.state != DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE
                && download.state != DownloadState.IN_PROGRESS)
        {
            return;
        }

        // The database instance depends on entry.inMemory, so in-memory and persistent entries
        // update different stores.
        DownloadDatabase db = DownloadDatabase.getInstance(entry.inMemory);
        // For example, receivedBytes 2,000,000 at percentage 50 gives bytesDone 1,000,000;
        // receivedBytes itself is stored as the second size value.
        download.bytesDone = (long) (receivedBytes * percentage / 100f);
        db.updateDownload(download.downloadId, download.bytesDone, receivedBytes, null, null);

        long currentTimeMillis = System.currentTimeMillis();

        Context context = downloadNotifier.context;
        NotificationManager notificationManager = downloadNotifier.notificationManager;
        NotificationBuilder builder = NotificationBuilderFactory.create(context, notificationManager);

        Notification baseNotification = builder.notification;
        baseNotification.icon = android.R.drawable.stat_sys_download;
        baseNotification.when = currentTimeMillis;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);

        Intent intent = downloadNotifier.createIntent(download);
        // The notification id comes from the download id, and every posted id is added to
        // notificationIds so last-chance finalization can cancel it.
        int notificationId = NotificationIdGenerator.generate((int)download.downloadId, "Download");
        PendingIntent pendingIntent = null;
        // disable for cloudapps (mobile app)
        if (!LemonUtilities.isCloudApps()) {
            int intentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
            // Android S and later require an explicit mutability flag on a PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intentFlags |= PendingIntent.FLAG_MUTABLE;
            }
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, intentFlags);
        }

        // With no known total, the text shows whole kilobytes rounded down, so bytesDone 1,500
        // shows "1 KB". No progress bar is set.
        if (download.totalSize <= 0) {
            builder.setContentTitle(download.title);
            builder.setContentText((int)(download.bytesDone / 1024d) + " KB");
            if (pendingIntent != null) {
                builder.contentIntent = pendingIntent;
            }
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
            downloadNotifier.notificationIds.add(notificationId);
        } else {
            // For example, bytesDone 250 of totalSize 1,000 gives progress 25. The title is the
            // host of the download URL.
            int progress = (int) (((double)download.bytesDone / download.totalSize) * 100d);
            builder.setContentTitle(Uri.parse(download.url).getHost());
            String downloadText = download.title;
            if (download.state == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE) {
                downloadText = "(" + context.getString(R.string.to_cloud_storage) + ") " + downloadText;
            }
            if (download.state == DownloadState.IN_PROGRESS) {
                downloadText = "(" + context.getString(R.string.preparing) + ") " + downloadText;
            } else {
                downloadText = "(" + context.getString(R.string.downloading) + ") " + downloadText;
            }

            builder.setContentText(downloadText);
            builder.progressMax = 100;
            builder.progress = progress;
            builder.progressIndeterminate = false;

            if (pendingIntent != null) {
                builder.contentIntent = pendingIntent;
            }
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
            downloadNotifier.notificationIds.add(notificationId);
        }

        String.valueOf(download.downloadId);
        // Posting DownloadsChangedEvent tells listeners on the notifier's event bus that download
        // data changed.
        downloadNotifier.eventBus.post(new DownloadsChangedEvent());
    }

    /**
     * Maps client state strings to DownloadState: BEGIN to IN_PROGRESS with a new record, IN_MANGO
     * to IN_PROGRESS_TO_CLOUD_STORAGE, IN_CLOUD_STORAGE to COMPLETE, and FAILED to FAILED. Any
     * other string stays UNKNOWN, so the database and notification are not touched.
     */
    @Override
    public void onBrowserClientSetDownloadState(String downloadKey, String mime, String state, String reason, String downloadUrl) {
        DownloadNotifier downloadNotifier = AppComponents.instance.downloadNotifier;
        DownloadNotifier.Entry entry;
        synchronized (downloadNotifier.entries) {
            if (downloadNotifier.entries.containsKey(downloadKey)) {
                entry = downloadNotifier.entries.get(downloadKey);
            } else {
                entry = null;
            }
        }
        if (entry == null) {
            return;
        }

        DownloadState downloadState = DownloadState.UNKNOWN;
        long currentTimeMillis = System.currentTimeMillis();

        DownloadDatabase db = DownloadDatabase.getInstance(entry.inMemory);
        CloudFile file = entry.file;
        String filename = file.title;
        String cloudProviderName = "";

        // The provider label is used in error messages only for a known provider, otherwise an
        // empty string.
        if (file.provider != CloudFile.CloudProvider.UNKNOWN) {
            cloudProviderName = file.provider.label;
        }

        if (state.equals("BEGIN")) {
            downloadState = DownloadState.IN_PROGRESS;

            // A repeated BEGIN for the same key deletes the old row before inserting a new one, so
            // each entry owns at most one row.
            if (entry.download != null) {
                db.getWritableDatabase().delete("downloads",
                        QueryUtils.join("_id = ", entry.download.downloadId), null);
            }
            entry.download = db.insertDownload(file, currentTimeMillis);
        } else if (state.equals("IN_MANGO")) {
            downloadState = DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE;
        } else if (state.equals("IN_CLOUD_STORAGE")) {
            downloadState = DownloadState.COMPLETE;

            // Save download url
            if (entry.download != null) {
                // On completion the download URL is stored as the record's message and written to
                // the database below.
                entry.download.message = downloadUrl;
            }
        } else if (state.equals("FAILED")) {
            downloadState = DownloadState.FAILED;

            if (reason.equals("E_NOT_START")) {
                // For E_NOT_START no toast is shown; the mime argument replaces the file name in
                // the notification title.
                filename = mime; // current mime type
            } else if (reason.equals("E_FILE_TOO_LARGE") ||
                reason.equals("E_PEACH_ERROR_BUFFER_FULL") ||
                reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL") ||
                reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_AUTH_FAILED")) {
                int strId = 0;
                if (reason.equals("E_FILE_TOO_LARGE")) {
                    strId = R.string.download_file_too_large;
                } else if (reason.equals("E_PEACH_ERROR_BUFFER_FULL")) {
                    strId = R.string.download_error_peach_buffer_full;
                } else if (reason.equals("E_PEACH_ERROR_CLOUD_STORAGE_FULL")) {
                    strId = R.string.download_error_cloud_storage_full;
                } else {
                    strId = R.string.download_error_cloud_storage_auth_failed;
                }

                // Each of the four error strings is formatted with the file name and provider
                // label, shown as a long toast and kept as the record's message.
                String message = downloadNotifier.context.getString(strId);
                String errorMessage = String.format(message,
                        filename,
                        cloudProviderName);

                Toast.makeText(downloadNotifier.context, errorMessage, Toast.LENGTH_LONG).show();

                if (entry.download != null) {
                    entry.download.message = errorMessage;
                }
            }
        }

        DownloadRecord download = entry.download;
        if (download != null
                && (downloadState == DownloadState.IN_PROGRESS
                    || downloadState == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE
                    || downloadState == DownloadState.COMPLETE
                    || downloadState == DownloadState.FAILED
                    )) {
            // The in-memory record and its database row get the same state and message before the
            // notification is built.
            download.state = downloadState;
            db.updateDownload(download.downloadId, null, null, downloadState, download.message);

            Objects.toString(downloadState);
            // The provider label is appended to the title, so "a.pdf" from provider label X
            // becomes "a.pdf (in X)".
            filename = filename + " (in " + file.provider.label + ")";

            Context context = downloadNotifier.context;
            NotificationManager notificationManager = downloadNotifier.notificationManager;
            NotificationBuilder builder = NotificationBuilderFactory.create(context, notificationManager);

            Notification baseNotification = builder.notification;
            baseNotification.icon = R.drawable.ic_notification_download;
            baseNotification.when = currentTimeMillis;
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = false;

            // Only IN_PROGRESS is an ongoing notification; every other state can be swiped away
            // and auto-cancels when tapped.
            if (downloadState == DownloadState.IN_PROGRESS) {
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                builder.setContentTitle(filename);
                builder.setContentText("...");
            } else {
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, false);
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);

                if (downloadState == DownloadState.COMPLETE) {
                    baseNotification.icon = R.drawable.offline_pin;
                    builder.setContentTitle(filename);
                    builder.setContentText(context.getString(R.string.download_complete));
                    Toast.makeText(context, context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                } else if (downloadState == DownloadState.UNKNOWN) {
                    builder.setContentTitle(filename);
                    builder.setContentText(context.getString(R.string.download_unknown));
                } else if (downloadState == DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE) {
                    String message = context.getString(R.string.download_in_progress_to_cloud_storage);
                    message = String.format(message, file.provider.label);
                    builder.setContentTitle(filename);
                    builder.setContentText(message);
                    Toast.makeText(context, context.getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                } else {
                    baseNotification.icon = R.drawable.ic_warning_white_24dp;
                    builder.setContentTitle(filename);
                    builder.setContentText(context.getString(R.string.download_unsuccessful));
                }
            }

            int notificationId = NotificationIdGenerator.generate((int)download.downloadId, "Download");
            Intent intent = downloadNotifier.createIntent(download);
            PendingIntent pendingIntent = null;
            // Cloud-apps builds get a tap action only for completed downloads; other builds get
            // one for every state.
            if (!LemonUtilities.isCloudApps() || downloadState == DownloadState.COMPLETE) {
                int intentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    intentFlags |= PendingIntent.FLAG_MUTABLE;
                }
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent, intentFlags);
                builder.contentIntent = pendingIntent;
            }

            Notification notification = builder.build();
            
            notificationManager.notify(notificationId, notification);
            downloadNotifier.notificationIds.add(notificationId);
            String.valueOf(entry.download.downloadId);
            downloadNotifier.eventBus.post(new DownloadsChangedEvent());
        }

        // COMPLETE and FAILED are final, so the key is removed and any later progress or state
        // callbacks for it are ignored.
        if (downloadState == DownloadState.COMPLETE || downloadState == DownloadState.FAILED) {
            synchronized (downloadNotifier.entries) {
                downloadNotifier.entries.remove(downloadKey);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Matching on the class name keeps bindings to other services from changing the
        // download-service flag.
        if (componentName.getClassName().equals(PuffinDownloadService.class.getCanonicalName())) {
            mDownloadServiceAlive = true;
            scheduleUpdateConnectionState(0);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (componentName.getClassName().equals(PuffinDownloadService.class.getCanonicalName())) {
            mDownloadServiceAlive = false;
            // Suspend is delayed, finalization runs if no PuffinActivity remains, and the service
            // is bound again with flag 0, so the connection comes back when the service next runs.
            scheduleUpdateConnectionState(SUSPEND_DELAY);
            notifyLastChanceFinalizationIfNeeded();

            mContext.bindService(new Intent(mContext, PuffinDownloadService.class), this, 0);
        }
    }

    public void onNotificationServiceCreated() {
        mNotificationServiceAlive = true;
        // The empty Intent gives default extras: the crash reporter depends only on the Downloads
        // marker file, and no server or passthrough switches are set.
        this.ensureInitialized(new Intent());
        scheduleUpdateConnectionState(0);
    }

    public void onNotificationServiceDestroyed() {
        mNotificationServiceAlive = false;
        scheduleUpdateConnectionState(SUSPEND_DELAY);
    }

    // Called by mediaSessionManager
    @Override
    public void reportMediaSessionState(boolean hasMediaPlayWidget) {
        mIsMediaSessionRunning = hasMediaPlayWidget;
        // A playing session keeps the client connected at once; a stopped one allows suspend only
        // after SUSPEND_DELAY.
        scheduleUpdateConnectionState(hasMediaPlayWidget ? 0 : SUSPEND_DELAY);
    }

    public void onGcmListenerServiceCreated() {
        // make sure that BrowserClient has been initialized
        mGcmListenerServiceAlive = true;
        // The empty Intent means initialization from this service uses only default extras.
        this.ensureInitialized(new Intent());

        scheduleUpdateConnectionState(0);
    }

    public void onGcmListenerServiceDestroyed() {
        mGcmListenerServiceAlive = false;

        scheduleUpdateConnectionState(SUSPEND_DELAY);
    }

    /**
     * Runs only when the download service is gone and no PuffinActivity remains. It calls
     * loadConfig on an existing client, stops TaskRemovalMonitorService, resets its flag and
     * cancels every recorded download notification before clearing the set. The return value
     * reports whether this happened.
     */
    private boolean notifyLastChanceFinalizationIfNeeded() {
        // Finalize once no download service and no Puffin activity remain
        if (!mDownloadServiceAlive && mPuffinActivities.size() == 0) {
            if (mBrowserClient != null) {
                mBrowserClient.loadConfig();
            }

            mContext.stopService(new Intent(mContext, TaskRemovalMonitorService.class));
            mTaskRemovalMonitorServiceStarted = false;

            DownloadNotifier downloadNotifier = AppComponents.instance.downloadNotifier;
            HashSet<Integer> notificationIds = downloadNotifier.notificationIds;
            for (Integer id : notificationIds) {
                downloadNotifier.notificationManager.cancel(id);
            }
            notificationIds.clear();

            return true;
        } else {
            return false;
        }
    }

    /**
     * Any pending delayed check is removed first, so the latest call wins. For example, a stop
     * schedules a check in 10 seconds, and a start 3 seconds later cancels it and runs the check
     * right away. A delay of 0 runs synchronously on the caller's thread.
     */
    private void scheduleUpdateConnectionState(long delay) {
        if (mUpdateConnectionStateTask == null) {
            mUpdateConnectionStateTask = new Runnable() {
                @Override
                public void run() {
                    updateConnectionState();
                }
            };
        }

        mHandler.removeCallbacks(mUpdateConnectionStateTask);
        if (delay == 0) {
            updateConnectionState();
        } else {
            mHandler.postDelayed(mUpdateConnectionStateTask, delay);
        }
    }

    private void updateConnectionState() {
        // Suspend only when no activity is started and no download service, media session, GCM
        // listener service or notification service is alive.
        boolean suspend = mStartedActivityCount == 0

                // BrowserClient is kept alive while the download service is connected
                && !mDownloadServiceAlive

                // or while a MediaSession is running
                && !mIsMediaSessionRunning
                && !mGcmListenerServiceAlive
                && !mNotificationServiceAlive;

        // The foreground and background hooks run on every check, even when the suspend state has
        // not changed.
        if (suspend) {
            onEnterBackground();
        } else {
            onEnterForeground();
        }

        // The client is touched only when the decision changes, so repeated checks with the same
        // result do nothing more.
        if (mClientSuspended == suspend) {
            return;
        }

        if (suspend) {
            // On suspend, sc() is called, a disconnect is scheduled after timeoutMillis, and
            // isReady is set. On resume, the scheduled disconnect is cancelled only if isReady
            // shows one was scheduled; then isReady is cleared and rc() is called.
            mBrowserClient.sc();
            mBrowserClient.scheduleDisconnect(mBrowserClient.timeoutMillis);
            mBrowserClient.isReady = true;
        } else {
            if (mBrowserClient.isReady) {
                mBrowserClient.cancelDisconnect();
            }
            mBrowserClient.isReady = false;
            mBrowserClient.rc();
        }

        mClientSuspended = suspend;
    }

    /**
     * Called when the app enters the foreground. Subclasses may override.
     */
    public void onEnterForeground() {
    }

    /**
     * Called when the app enters the background. Subclasses may override.
     */
    public void onEnterBackground() {
    }

    @Override
    public void hideMediaSession() {
        mBrowserClient.hideMediaSession();
    }

    @Override
    public void dispatchMediaSessionAction(int action) {
        mBrowserClient.disableMediaSession(action);
    }

    public BrowserClient getBrowserClient() {
        return mBrowserClient;
    }

    /**
     * Returns null whenever an "ignore-init-tab" intent was seen during init; the flag is never
     * reset in this class.
     */
    public PuffinActivity getAnyActivity() {
        if (mIgnoreInitTab) {
            return null;
        }

        return mCurrentPuffinActivity;
    }

    public PuffinActivity getCurrentPuffinActivity() {
        return mCurrentPuffinActivity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Shared by the BrowserClient callbacks, which set it, the dismiss listeners, which clear it,
     * and onActivityStarted, which replays pending dialogs to newly started activities.
     */
    public final class BrowserClientState {
        // notify server not respond
        public boolean serverNotResponding;
        /**
         * Holds the restart argument from onNotifyServerNotResponding and is passed back through
         * respondServerNotResponding.
         */
        public boolean serverNotRespondingFlag;
        public DialogInterface.OnDismissListener serverNotRespondingListener;
        // require upgrade
        public boolean upgradeRequired;
        public String upgradeMessage;
        public String upgradeUrl;
        // proxy auth
        public boolean proxyAuthRequired;
        public int proxyRequestId;
        public String proxyHost;
        public int proxyPort;
        public String proxyRealm;
        public DialogInterface.OnDismissListener proxyDismissListener;
    }
}
