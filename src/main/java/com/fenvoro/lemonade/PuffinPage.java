/*
 * Wraps one engine-side browser page for an Android activity. User input, view size and navigation
 * go out through native methods, and engine callbacks come back as listener notifications,
 * dialogs, popups, system notifications and tab changes. The constructor registers the
 * SingleTabController on the observer lists and hooks connection and surface changes. The native
 * page is requested from the constructor, setActive or onConnected, guarded by nativeStarted.
 * setActive sets the static currentPage, toggles visibility and flushes pendingDialogs. Shared
 * fields carry state between callbacks: editState feeds the selection popup, contextMenuInfo feeds
 * onItemClick, dragData spans drag start and mouse events, and printAdapter spans print layout,
 * write and done.
 */
package com.fenvoro.lemonade;

import J.N;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.ArraySet;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvoro.citrus.ImeAdapter;
import com.fenvoro.citrus.SelectionPopupController;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabActivity;
import com.fenvoro.singletab.SingleTabController;
import com.fenvoro.tab.Tab;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

import org.chromium.base.ObserverList;
import org.chromium.base.annotations.CalledByNative;
import org.chromium.components.autofill.AutofillDelegate;
import org.chromium.components.autofill.AutofillPopup;
import org.chromium.components.autofill.AutofillSuggestion;
import org.chromium.ui.DropdownItem;
import org.chromium.ui.DropdownPopupWindow;
import org.chromium.ui.base.EventForwarder;
import org.chromium.ui.base.ViewAndroidDelegate;
import org.chromium.ui.display.DisplayAndroid;

import unnamed.Scheduler;
import unnamed.ShareImageTask;
import unnamed.PlayerTouchListener;
import unnamed.BrowserDelegate;
import unnamed.SavePasswordDialogBuilder;
import unnamed.PlayerLayoutListener;
import unnamed.DialogFactory;
import unnamed.PromptDialogBuilder;
import unnamed.PlayPauseClickListener;
import unnamed.NotificationIdGenerator;
import unnamed.FullscreenClickListener;
import unnamed.PlayerDismissListener;
import unnamed.SchedulerHolder;
import unnamed.ConsumerObserver;
import unnamed.ToggleEvent;
import unnamed.ContextMenuEvent;
import unnamed.PuffinInputView;
import unnamed.AssemblyHook;
import unnamed.ObservableSubscribeOn;
import unnamed.Observable2;
import unnamed.NativeViewWrapper;
import unnamed.AdSponsorEvent;
import unnamed.ObservableJust;
import unnamed.ContextMenuInfo;
import unnamed.DropdownMenuItem;
import unnamed.PopupMenuAdapter;
import unnamed.KeyboardDetector;
import unnamed.ObservableObserveOn;
import unnamed.NavigationEvent;
import unnamed.ObservableMap;
import unnamed.DateTimeChooser;
import unnamed.PageAlertDialogBuilder;
import unnamed.AlertBuilder;
import unnamed.IoScheduler;
import unnamed.ViewSize;
import unnamed.EventDispatcher;
import unnamed.AssemblyHooks;
import unnamed.BookmarkEvent;
import unnamed.BeforeUnloadDialogBuilder;
import unnamed.Schedulers;
import unnamed.ColorChooserDialog;
import unnamed.ColorChooserListener;
import unnamed.SelectAllClickListener;
import unnamed.RemoveBubbleRunnable;
import unnamed.CopyClickListener;
import unnamed.ScreenshotSaver;
import unnamed.BubbleAnimationListener;
import unnamed.ConfirmDialogBuilder;
import unnamed.BigTextStyle;
import unnamed.CutClickListener;
import unnamed.TabMapper;
import unnamed.TouchBubbleView;
import unnamed.NotificationBuilder;
import unnamed.PasteClickListener;
import unnamed.ScreenshotSource;
import unnamed.SearchClickListener;

/**
 * A browser page backed by a native page.
 */
public class PuffinPage
    implements
        BrowserClient.ConnectionListener,
        CrashPageView.CrashPageListener,
        NativePlayerView.NativePlayerHost,
        Observer,
        Describable,
        AdapterView.OnItemClickListener,
        SelectionPopupController.SelectionHost {

  /**
   * Set to this page by setActive(true) and cleared in destroy only when it still points here. It
   * therefore names the page most recently activated whose destroy has not run.
   */
  public static PuffinPage currentPage;

  /**
   * Select-element menu built by onBrowserPageDidShowPopupMenuNativeCallback. Every closing path
   * (Done, a single pick, cancel, the native close callback) nulls it, so a later close finds
   * nothing to dismiss.
   */
  public AlertDialog popupMenuDialog;
  /**
   * Refers to the selectedArray the engine passed in, not a copy. Item clicks in multiple mode
   * flip its entries and the Done button reads them back.
   */
  public boolean[] popupCheckedStates;
  /**
   * Live while the engine's color chooser is open. Colour updates from the engine write into it,
   * and both the selection listener and the close callback dismiss and null it.
   */
  public ColorChooserDialog colorChooserDialog;
  /**
   * Created on the first print request and reused afterwards. Its printing flag blocks a second
   * job until onFinish, and the close callback cancels and drops it.
   */
  public PagePrintAdapter printAdapter;

  // The selected text popup.
  public PopupWindow selectionPopupWindow;
  /**
   * Inflated together with a new PopupWindow whenever selectionPopupWindow is null.
   * dismissSelectionPopup(true) also drops it, which forces a rebuild with fresh button
   * visibility.
   */
  public View selectionPopupView;
  /**
   * Buttons inside selectionPopupView. Their visibility is decided only when the view is inflated,
   * from the editState flags present at that moment.
   */
  public View copyButton;
  public View cutButton;
  public View pasteButton;
  public View selectAllButton;
  public View searchButton;

  // Storing the current edit state for text selection.
  public EditState editState;

  /**
   * Holds the Tab made for this page in onBrowserPageDidCreateNativeCallback. Callbacks cast it to
   * Tab, so only a Tab may be stored here.
   */
  public Describable.Listener screenshotTab;
  /**
   * Made lazily by the first autofill show callback. It is set back to null after its popup is
   * dismissed on hide, close or recreate.
   */
  public AutofillController autofillController;

  /**
   * Non-null from a native drag start until a drop or deactivation ends the drag. handleMouseEvent
   * reads the text of its first item for enter and drop.
   */
  public ClipData dragData;
  /**
   * Operation code from the engine, passed back unchanged on drag enter, drag over and source end.
   */
  public int dragOperation;
  /**
   * Makes handleMouseEvent send exactly one DragEnter before the first DragOver of each drag.
   */
  public boolean needsDragEnter;

  /**
   * Handed to etf by applyPendingOrientation once the view matches the requested orientation.
   */
  public long pendingNavigationId;
  /**
   * Last size passed to r. applyViewSize compares it to viewSize by reference, so a fresh ViewSize
   * with equal width and height is still sent.
   */
  public ViewSize appliedSize;
  /**
   * Time of the last recreate whose reason code mapped to something other than 1. A second such
   * recreate within 10 s brings up the crash page.
   */
  public long lastRecreateTime;
  /**
   * Nonzero while the engine-side page exists. onBrowserPageWillCloseNativeCallback zeroes it;
   * isNativeDestroyed, isAlive and the attach call in the create callback read it.
   */
  private long mNativeClass;
  /**
   * When set, file chooser cancellation is reported to this view instead of to the engine.
   * removeUploadDialog and the upload cancel path clear it.
   */
  public PepperObjectView pepperView;
  /**
   * Crash page laid over the container by the recreate callback. Navigation menu actions, loadUrl,
   * goToHistoryOffset and deactivation remove it.
   */
  public CrashPageView transitionOverlay;

  // Data for page context menu
  public ContextMenuInfo contextMenuInfo;
  /**
   * Dialog for the menu described by contextMenuInfo. onItemClick dismisses the dialog but still
   * reads links, text, image url and position from contextMenuInfo, so that field must stay set
   * until the click is handled.
   */
  public AlertDialog contextMenuDialog;

  /**
   * Receives onPageActivated, onPageDeactivated, onPageClosed and onOpenInNewTab. The Tab built in
   * the create callback joins this list.
   */
  public final ObserverList<PageLifecycleListener> lifecycleObservers =
      new ObserverList<PageLifecycleListener>();

  /**
   * The constructor adds the SingleTabController to this list and to the navigation, fullscreen,
   * scroll and download lists. The lifecycle and find lists start empty.
   */
  public final ObserverList<PageLoadingListener> loadingObservers =
      new ObserverList<PageLoadingListener>();

  public final ObserverList<PageNavigationListener> navigationObservers =
      new ObserverList<PageNavigationListener>();

  public final ObserverList<FullscreenListener> fullscreenObservers =
      new ObserverList<FullscreenListener>();

  public final ObserverList<FindInPageListener> findObservers =
      new ObserverList<FindInPageListener>();

  public final ObserverList<ScrollListener> scrollObservers =
      new ObserverList<ScrollListener>();

  public final ObserverList<DownloadPromptListener> downloadObservers =
      new ObserverList<DownloadPromptListener>();

  public boolean active = false;

  /**
   * Set by index into TheaterOrientation.values(), so the enum order must match the engine's
   * numbering.
   */
  public TheaterOrientation orientation = TheaterOrientation.Any;

  /**
   * Ids of capture notifications currently posted. The capture callbacks add one entry per start
   * and remove one per stop; close cancels every id left in the list.
   */
  public final ArrayList<Integer> notificationIds = new ArrayList<Integer>();

  // Dialogs waiting for the page to become active.
  public final ArrayList<Dialog> pendingDialogs = new ArrayList<Dialog>();

  /**
   * Set at the start of createNativePage, so the constructor, setActive and onConnected never
   * request a second native page.
   */
  public boolean nativeStarted = false;

  /**
   * Created on the thread that constructs the page. Posted view work, the navigation timeout and
   * the delayed resize run there.
   */
  public final Handler handler = new Handler();

  public String url = null;

  public String title = null;

  /**
   * -1 means not yet known. setActive fills it from gpid() while it is -1, and createNativePage
   * overwrites it with gpid() after its request.
   */
  public int processId = -1;

  /**
   * Read by the screenshot callback for the saver, then reset to -1 under the page's lock once
   * that callback ends.
   */
  public int screenshotId = -1;

  /**
   * Chooses the create path in createNativePage. When false, the create callback builds a new Tab
   * for this page.
   */
  public boolean useStartupUrl = false;

  /**
   * When non-null at creation, createNativePage restores this history instead of loading a url.
   * Before creation, loadUrl appends to it.
   */
  public NavigationHistoryInfo navigationHistory = null;

  /**
   * Holds the last argument to setScrolling: true after a scroll ends, false while one runs. Only
   * a change of this value shows or hides the selection popup.
   */
  public boolean contentVisible = true;

  public NativePlayerView nativePlayerView = null;

  /**
   * Starts far off screen, so the first computed popup position never equals it and the popup is
   * shown.
   */
  public Point popupPosition = new Point(-1000, -1000);

  public boolean fullscreen = false;

  /**
   * While true, every surface update calls applyPendingOrientation until the view shape matches
   * requestedOrientation.
   */
  public boolean orientationPending = false;

  public TheaterOrientation requestedOrientation = TheaterOrientation.Any;

  /**
   * Full-size progress view in the container during an upload. Its cancel listener undoes the
   * upload, and the view is removed when the upload ends, fails or the connection returns.
   */
  public UploadProgressView uploadDialog = null;

  /**
   * With this true, the upload cancel listener calls au when there is no pepperView.
   */
  public final boolean usesNativeCancel = true;

  /**
   * Incremented for each non-replacing navigation. A NavigationTimeoutTask clears
   * navigationPending only if its id still equals this counter.
   */
  public int navigationCounter = 0;

  public boolean navigationPending = false;

  /**
   * Mouse button mask recorded on down and up actions. XOR with the event's current mask gives the
   * buttons that changed; for example, 0 then 1 gives 1.
   */
  public int buttonState = 0;

  public final Activity activity;

  public final BrowserDelegate browserDelegate;

  public final boolean isPrivate;

  /**
   * 0 for a normal page and 2 otherwise, from Params.isNormal. The create callback derives
   * Tab.isNormal from it.
   */
  public final int tabType;

  public final EventDispatcher eventBus;

  /**
   * The shared BrowserClient.instance, read in the constructor. The page registers itself on its
   * connection listeners and unregisters on close.
   */
  public BrowserClient browserClient;

  /**
   * Input view owned by the controller. It hosts the upload view, the crash page and touch
   * bubbles, and setActive shows or hides it.
   */
  public PuffinInputView container;

  public PuffinContentView contentView;

  /**
   * host is the SingleTabController itself and dialogHost is its dialogHost. Callers cast them
   * back to SingleTabController and DialogFactory.
   */
  public PageHost host;

  public DialogHost dialogHost;

  /**
   * Native pointer holder around the container. A zero nativePtr makes getImeAdapter return null
   * and makes destroy skip the release.
   */
  public final NativeViewWrapper viewWrapper;

  public final SelectionPopupController selectionPopupController;

  /**
   * Latest size from the surface observer or the plugin size callback. applyViewSize pushes it to
   * the engine.
   */
  public ViewSize viewSize;

  static {
    new FrameLayout.LayoutParams(-2, -2, 17);
  }

  /**
   * Order matters. Params are copied first, then the controller is registered and the connection
   * and surface observers added. Next the IME and selection plumbing is built and the first size
   * pushed, and only then can a native page be requested. The delegate must be a
   * SingleTabController, and a null url is stored as "".
   */
  public PuffinPage(Params params, String url, boolean useStartupUrl,
      NavigationHistoryInfo navigationHistory) {
    this.useStartupUrl = useStartupUrl;
    activity = params.activity;
    browserDelegate = params.delegate;
    isPrivate = params.isPrivate;
    processId = params.processId;
    this.url = url == null ? "" : url;
    this.navigationHistory = navigationHistory;
    tabType = params.isNormal ? 0 : 2;
    toString();
    eventBus = EventDispatcher.getInstance(activity);
    SingleTabController controller = (SingleTabController) browserDelegate;
    browserClient = BrowserClient.instance;
    contentView = (container = controller.inputView).getContentView();
    navigationObservers.addObserver(controller);
    loadingObservers.addObserver(controller);
    fullscreenObservers.addObserver(controller);
    scrollObservers.addObserver(controller);
    downloadObservers.addObserver(controller);
    host = controller;
    dialogHost = controller.dialogHost;
    browserClient.connectionListeners.addObserver(this);
    viewWrapper = new NativeViewWrapper(container);
    new ImeAdapter(viewWrapper);
    selectionPopupController = new SelectionPopupController(viewWrapper);
    selectionPopupController.mSelectionHost = this;
    contentView.surfaceObservable.addObserver(this);
    viewSize = contentView.getSize();
    // appliedSize is still null here, so this call sends the initial size through r.
    applyViewSize();
    toString();
    // Only when gcs() returns 2 is the native page requested here; otherwise setActive or
    // onConnected requests it later.
    if (browserClient.gcs() == 2) {
      createNativePage();
    }
  }

  @CalledByNative
  private void OnBrowserPageSetScrollUpAndNotHandledNativeCallback(boolean isHit) {
    // Relays the engine's report of an unhandled upward scroll at the top boundary to each scroll
    // listener.
    for (ScrollListener listener : scrollObservers) {
      listener.onScrollUpNotHandled(isHit);
    }
  }

  @CalledByNative
  private void didSwapBufferCompletedNativeCallback() {
    // Remove background color on native frame ready.
    if (contentView.getBackground() != null) {
      // Posted to the page's handler so the background reset runs on the thread that built the
      // page.
      handler.post(new Runnable() {
        @Override
        public void run() {
          contentView.setBackgroundResource(0);
        }
      });
    }
  }

  private boolean isOverviewEnabledNativeCallback() {
    // Reads the "overview_mode" default preference, true when unset.
    return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("overview_mode", true);
  }

  private void onBrowserPageAudioCapturerStateChangedNativeCallback(int frameId,
      boolean isCapturingAudio) {
    // The id is derived from the frame and the "AudioCapturer" tag, so a stop for the same frame
    // cancels the notification its start posted. The video callback uses another tag and gets its
    // own id. Private pages leave the site host out of the text.
    NotificationManager notificationManager =
        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    int id = NotificationIdGenerator.generate(frameId, "AudioCapturer");
    if (isCapturingAudio) {
      notificationManager.notify(id, buildMediaNotification(notificationManager, id,
          R.drawable.webrtc_audio,
          isPrivate ? "A site is accessing microphone"
              : Uri.parse(url).getHost() + " is accessing microphone"));
      notificationIds.add(new Integer(id));
    } else {
      notificationManager.cancel(id);
      notificationIds.remove(new Integer(id));
    }
  }

  @CalledByNative
  private void onBrowserPageDidScrollEndNativeCallback() {
    // A finished scroll calls setScrolling(true), which shows the selection popup again when
    // editState is set.
    setScrolling(true);
    for (ScrollListener listener : scrollObservers) {
      listener.onScrollEnd();
    }
  }

  @CalledByNative
  private void onBrowserPageDidScrollStartNativeCallback() {
    // Hiding the popup at scroll start matters only when an edit state exists. setScrolling(false)
    // then clears that state if the selection is empty.
    if (editState != null) {
      setScrolling(false);
    }
    for (ScrollListener listener : scrollObservers) {
      listener.onScrollStart();
    }
  }

  private boolean onBrowserPageIsVirtualKeyboardShownNativeCallback() {
    // Answers from the activity's KeyboardDetector flag.
    return ((SingleTabController) browserDelegate).activity.keyboardDetector.keyboardShown;
  }

  private void onBrowserPageNeedShowDownloadPromptNativeCallback(
      String url,
      String mimeType,
      String suggestedFileName,
      String userAgent,
      String referrer,
      String cookie,
      long contentLength,
      String downloadId,
      int downloadOption) {
    // Each download listener gets every field unchanged, plus this page.
    for (DownloadPromptListener listener : downloadObservers) {
      listener.onDownloadPrompt(this, url, mimeType, suggestedFileName, userAgent, referrer, cookie,
          contentLength, downloadId, downloadOption);
    }
  }

  private void onBrowserPageSetPageSizeInEmbeddedViewPluginNativeCallback(int width, int height) {
    // Sizes arrive in dips and are scaled to pixels; for example, 360×640 at density 2 gives
    // 720×1280. The result goes both to the engine and to the content view.
    float density = LemonUtilities.getDensity();
    int scaledWidth;
    int scaledHeight;
    viewSize = new ViewSize(scaledWidth = (int) (width * density),
        scaledHeight = (int) (height * density));
    applyViewSize();
    contentView.setContentSize(scaledWidth, scaledHeight);
  }

  @CalledByNative
  private void onBrowserPageSetTheaterOrientation(int desiredOrientation) {
    // Out-of-range indexes fall back to Any: 1 gives Landscape, while -1 or 5 give Any.
    TheaterOrientation[] orientations = TheaterOrientation.values();
    orientation = orientations[desiredOrientation < 0 || desiredOrientation >= orientations.length
        ? 0 : desiredOrientation];
  }

  private void onBrowserPageStartDraggingNativeCallback(String text, int operation) {
    // The dragged text is kept as plain-text ClipData, and needsDragEnter makes the next mouse
    // move announce the drag.
    dragData = ClipData.newPlainText(null, text);
    dragOperation = operation;
    needsDragEnter = true;
  }

  private void onBrowserPageVideoCapturerStateChangedNativeCallback(int frameId,
      boolean isCapturingVideo) {
    NotificationManager notificationManager =
        (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Same start and stop pairing as the audio callback, keyed with the "VideoCapturer" tag.
    int id = NotificationIdGenerator.generate(frameId, "VideoCapturer");
    if (isCapturingVideo) {
      notificationManager.notify(id, buildMediaNotification(notificationManager, id,
          R.drawable.webrtc_video,
          isPrivate ? "A site is accessing camera"
              : Uri.parse(url).getHost() + " is accessing camera"));
      notificationIds.add(new Integer(id));
    } else {
      notificationManager.cancel(id);
      notificationIds.remove(new Integer(id));
    }
  }

  @CalledByNative
  private void onFinishTakeScreenshotNativeCallback(Bitmap screenShot) {
    // When a Tab is attached, the bitmap runs through a reactive chain. A source is built for it
    // and subscribed on the io scheduler, then mapped by TabMapper. An installed assembly hook may
    // wrap the result before it is observed on the holder's main-thread scheduler. ScreenshotSaver
    // receives it together with the id read before the reset below.
    Describable.Listener listener = screenshotTab;
    if (listener != null) {
      int id = screenshotId;
      Tab tab = (Tab) listener;
      ScreenshotSource source = new ScreenshotSource(tab, screenShot);
      ObservableJust just = new ObservableJust<>(source);
      Observable2 observable = new Observable2<>(just);
      IoScheduler ioScheduler = Schedulers.io();
      ObservableSubscribeOn subscribeOn = new ObservableSubscribeOn(observable, ioScheduler);
      Observable2 subscribed = new Observable2<>(subscribeOn);
      TabMapper mapper = new TabMapper(tab);
      Observable2.Source mapped = new ObservableMap<>(subscribed, mapper);
      AssemblyHook hook = AssemblyHooks.assemblyHook;
      if (hook != null) {
        mapped = (Observable2.Source) hook.apply(mapped);
      }
      // Lazily installs the shared scheduler holder.
      SchedulerHolder holder;
      boolean installed;
      // If compareAndSet loses, the inner loop sees the winner's holder and breaks with installed
      // false. The outer loop then reads that holder and stops, so all callers share one holder.
      do {
        AtomicReference<SchedulerHolder> reference = SchedulerHolder.INSTANCE;
        holder = reference.get();
        if (holder != null) {
          break;
        }
        holder = new SchedulerHolder();
        while (true) {
          if (reference.compareAndSet(null, holder)) {
            installed = true;
            break;
          }
          if (reference.get() != null) {
            installed = false;
            break;
          }
        }
      } while (!installed);
      Scheduler scheduler = holder.mainThread;
      if (scheduler == null) {
        throw new NullPointerException("scheduler is null");
      }
      ObservableObserveOn observeOn = new ObservableObserveOn<>(mapped, scheduler);
      Observable2 result = new Observable2<>(observeOn);
      ScreenshotSaver saver = new ScreenshotSaver(tab, id);
      result.subscribe(new ConsumerObserver(saver));
    }
    // The id is reset even when no tab is attached.
    synchronized (this) {
      screenshotId = -1;
    }
  }

  /**
   * Sends a touch event to the page; events that do not come from a touch screen are handled as
   * mouse events, except on TV.
   */
  public final boolean handleTouchEvent(MotionEvent motionEvent) {
    // 0x1002 is the touchscreen source mask, and the check needs all its bits. When
    // nativeGetEventForwarder gives null, the touch is reported unhandled.
    if ((motionEvent.getSource() & 0x1002) != 0x1002 && !LemonUtilities.isTv()) {
      return handleMouseEvent(motionEvent);
    }
    final EventForwarder eventForwarder = nativeGetEventForwarder();
    return eventForwarder != null ? eventForwarder.onTouchEvent(motionEvent) : false;
  }

  @Deprecated
  public final void openInNewTab(String url) {
    // Each lifecycle listener gets the url. The context menu's open-link, open-image and search
    // items go through here.
    for (PageLifecycleListener listener : lifecycleObservers) {
      listener.onOpenInNewTab(url);
    }
  }

  public final void respondPermissions(int id, int permission, int[] permissions) {
    // Every resource gets the same status; for example, resources {8, 9} with status 1 send {1,
    // 1}. An empty request sends an empty array.
    final int[] permissionStatusArray = new int[permissions.length];
    for (int i = 0; i < permissions.length; i++) {
      permissionStatusArray[i] = permission;
    }
    nativeRespondPermissionsRequest(id, permissionStatusArray);
  }

  /**
   * Order matters. Fullscreen is left before the flag flips. Activation publishes currentPage and
   * takes focus, while deactivation closes menus, edit state and drags. Then the native page is
   * created or s is called, the shared container is toggled, and queued dialogs are shown.
   */
  public final void setActive(boolean active) {
    // Leaving an active page exits its fullscreen state.
    if (this.active && !active && fullscreen) {
      fullscreen = false;
      exf();
    }
    this.active = active;
    if (active) {
      currentPage = this;
      contentView.setActivePage(this);
      // Don't grab keyboard focus when an input view holds it.
      if (!(activity.getCurrentFocus() instanceof EditText)) {
        contentView.requestFocus();
      }
    } else {
      dismissContextMenu();
      clearEditState();
      if (dragData != null) {
        nativeDragSourceSystemDragEnded();
        dragData = null;
      }
    }
    ii();

    if (processId == -1) {
      processId = gpid();
    }

    // An activated page whose native page was never requested gets it now when gcs() is 2. This is
    // followed by s(true) and registering again as the content view's active page.
    if (active && !nativeStarted && browserClient.gcs() == 2) {
      createNativePage();
      s(true);
      contentView.setActivePage(this);
    } else {
      s(active);
    }

    // Only the page the content view currently shows may toggle the shared container, so
    // deactivating a background page leaves the visible one alone.
    if (contentView.getActivePage() == this) {
      container.setVisibility(active ? View.VISIBLE : View.GONE);
    }
    if (!this.active) {
      removeTransitionOverlay();
    }

    // On the page activated, the pending dialogs are displayed.
    if (this.active) {
      // Dialogs queued by showDialog while inactive are shown in arrival order, then dropped from
      // the queue.
      for (Dialog dialog : pendingDialogs) {
        dialog.show();
      }
      pendingDialogs.clear();
    }
  }

  public final void setScrolling(boolean scrolling) {
    // Only a change of value triggers work, so repeated scroll start callbacks do not dismiss
    // twice.
    if (contentVisible != scrolling) {
      if (scrolling) {
        showSelectionPopup();
      } else {
        // An empty selection (caret only) clears editState. A non-empty one keeps it, so the
        // scroll end can show the popup again.
        dismissSelectionPopup(editState != null && editState.selectedText.isEmpty());
      }
    }
    contentVisible = scrolling;
  }

  // Shows the selection popup near the selected text.
  public final void showSelectionPopup() {
    // It is not applicable to show the selection popup on a device with the mouse supported.
    if (LemonUtilities.isDesktop() || LemonUtilities.isTv()
        || LemonUtilities.context.getPackageManager()
            .hasSystemFeature("org.chromium.arc.device_management")) {
      return;
    }

    Objects.toString(editState);
    if (editState == null) {
      return;
    }

    // The window and its view are built once and kept until dismissSelectionPopup releases them.
    // Placement prefers above the selection, then below it, then the centre of the content view.
    if (selectionPopupWindow == null) {
      final LayoutInflater inflater = LayoutInflater.from(activity);
      selectionPopupView = inflater.inflate(R.layout.selection_popup_menu, null);

      selectAllButton = selectionPopupView.findViewById(R.id.select_all);
      copyButton = selectionPopupView.findViewById(R.id.copy);
      cutButton = selectionPopupView.findViewById(R.id.cut);
      pasteButton = selectionPopupView.findViewById(R.id.paste);
      searchButton = selectionPopupView.findViewById(R.id.search);

      // Bit 8 gates both copy and search, bit 4 cut, 0x10 paste and 0x40 select all. The context
      // menu callback clears the copy, cut and paste bits the page may not use.
      if ((editState.editStateFlags & 8) == 0) {
        copyButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
      }

      if ((editState.editStateFlags & 4) == 0) {
        cutButton.setVisibility(View.GONE);
      }

      if ((editState.editStateFlags & 0x10) == 0) {
        pasteButton.setVisibility(View.GONE);
      }

      if ((editState.editStateFlags & 0x40) == 0) {
        selectAllButton.setVisibility(View.GONE);
      }

      if (editState.selectedText.isEmpty()) {
        searchButton.setVisibility(View.GONE);
      }
      LemonUtilities.getDelegate().refreshClipboardState();
      LemonUtilities.getDelegate().refreshSelectionState();
      selectAllButton.setOnClickListener(new SelectAllClickListener(this));
      copyButton.setOnClickListener(new CopyClickListener(this));
      cutButton.setOnClickListener(new CutClickListener(this));
      pasteButton.setOnClickListener(new PasteClickListener(this));
      searchButton.setOnClickListener(new SearchClickListener(this));

      selectionPopupWindow = new PopupWindow(selectionPopupView,
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      selectionPopupWindow.setOutsideTouchable(true);
    }

    // Getting the selection bounding rect
    final Rect selectionBounds = editState.selectionBounds;
    final float density = LemonUtilities.getDensity();
    // Bounds come in dips and are scaled to pixels; for example, left 100 at density 2.5 becomes
    // 250.
    final Rect rect = new Rect(
        (int) (selectionBounds.left * density),
        (int) (selectionBounds.top * density),
        (int) (selectionBounds.right * density),
        (int) (selectionBounds.bottom * density));

    // Finding the proper position of the popup menu
    Point position = null;

    // If the selection does not overlap the content view, position stays null and the method
    // returns, leaving any shown popup where it was.
    if (Rect.intersects(rect, new Rect(0, 0, contentView.getWidth(), contentView.getHeight()))) {
      // Measuring with unspecified specs gives the popup's natural size for the placement maths
      // below.
      selectionPopupView.measure(0, 0);
      final int offset = (int) LemonUtilities.dipToPixels(8);
      final int[] location = new int[2];
      contentView.getLocationInWindow(location);
      // The Y coordinate of the content view.
      final int top = location[1];
      // A placement above the selection is rejected when its top would be smaller than this value.
      final int chromeTopHeight = top - LemonUtilities.getAbsoluteTop(contentView);

      // The popup is centred on the selection; for example, a selection from x 200 to 400 with a
      // 120 px popup gives x 240.
      int x = (rect.left + rect.right - selectionPopupView.getMeasuredWidth()) / 2;
      selectionPopupView.getMeasuredHeight();
      // This is the window y for a popup that ends 8 dp above the selection. For example, rect.top
      // 300, content top 150, a popup 100 px tall and an offset of 16 px give 334.
      int aboveY = rect.top + top - selectionPopupView.getMeasuredHeight() - offset;
      if (aboveY >= chromeTopHeight) {
        position = new Point(x, aboveY);
      } else {
        // If showing above the selection doesn't work, show below it.
        int belowY = rect.bottom + top + offset;
        // The slot below is used only if the popup's bottom stays within the content view's bottom
        // edge, in window coordinates.
        if (selectionPopupView.getMeasuredHeight() + belowY <= contentView.getHeight() + top) {
          position = new Point(x, belowY);
        } else {
          // Otherwise show it in the middle of the content view, unless it covers the selection.
          int centerY = (contentView.getHeight() - selectionPopupView.getMeasuredHeight()) / 2 + top;
          int centerBottom = selectionPopupView.getMeasuredHeight() + centerY;
          // The selection overlaps the centred band when it starts inside the band, or starts
          // above it and reaches into it.
          boolean overlaps = rect.top >= centerY ? rect.top <= centerBottom : rect.bottom >= centerY;
          if (!overlaps) {
            position = new Point(x, centerY);
          } else {
            // On overlap, the popup moves up by the selection's height. If that would pass
            // chromeTopHeight, it moves down by the same amount instead.
            int height = rect.height();
            int shiftedY = centerY - height;
            if (shiftedY >= chromeTopHeight) {
              position = new Point(x, shiftedY);
            } else {
              position = new Point(x, centerY + height);
            }
          }
        }
      }
    }

    if (position == null) {
      return;
    }

    // The same spot while showing means nothing to do, which avoids a dismiss-and-show flicker.
    if (selectionPopupWindow.isShowing() && position.equals(popupPosition)) {
      return;
    }

    position.toString();
    selectionPopupWindow.dismiss();
    popupPosition = position;
    // Gravity 51 is top|left, so x and y are offsets from the window's top-left corner.
    selectionPopupWindow.showAtLocation(contentView, 51, position.x, position.y);
  }

  /**
   * Shows the uploading progress view.
   */
  public final void showUploadDialog(boolean upload) {
    // false does nothing. The view fills the container and posts the "upload" focus tag.
    // Cancelling reports the cancel to the pepper view or the engine, removes the view, and calls
    // openPage with the same tag; the video wake-lock callback uses the same pairing.
    if (upload) {
      (uploadDialog = new UploadProgressView(activity)).setOnCancelListener(
          new UploadProgressView.CancelListener() {
            @Override
            public void onCancel() {
              if (pepperView != null) {
                pepperView.onFileChooserCancelled();
                pepperView = null;
              } else if (!usesNativeCancel) {
                cufc();
              } else {
                au();
              }
              container.removeView(uploadDialog);
              uploadDialog = null;
              if (host != null) {
                ((SingleTabController) host).openPage(PuffinPage.this, "upload");
              }
            }
          });
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
      container.addView(uploadDialog, params);
      if (host != null) {
        ((SingleTabController) host).activity.getWindowHelper().postFocusTag(true, this, "upload");
      }
    }
  }

  /**
   * A null dialog is dropped, which is how private pages skip the password prompt. Inactive pages
   * queue dialogs for setActive.
   */
  public final void showDialog(AlertDialog dialog) {
    if (dialog == null) {
      return;
    }
    if (active) {
      dialog.show();
    } else {
      // Buffers the opened dialogs until next page activation.
      pendingDialogs.add(dialog);
    }
  }

  /** Clears current edit state to exit editing. */
  public final void clearEditState() {
    // ad2 runs only when there was an edit state to leave.
    if (editState != null) {
      dismissSelectionPopup(true);
      ad2();
    }
  }

  /**
   * The wrapper's native pointer is released once and zeroed, so a second call skips that block
   * but still runs a() and the currentPage check.
   */
  public final void destroy() {
    NativeViewWrapper wrapper = viewWrapper;
    long nativePtr = wrapper.nativePtr;
    if (nativePtr != 0L) {
      N.MTa4Kc8F(nativePtr);
      wrapper.nativePtr = 0L;
      wrapper.attached = false;
      wrapper.view.destroy();
    }
    a();
    if (currentPage == this) {
      currentPage = null;
    }
  }

  /**
   * After a reconnect, the native page is requested if it never was, and an open upload view is
   * removed. A print write in flight is cancelled so the print framework gets an answer.
   */
  @Override
  public final void onConnected() {
    if (!nativeStarted) {
      toString();
      createNativePage();
      s(active);
      if (active) {
        contentView.setActivePage(this);
      }
    }

    if (uploadDialog != null) {
      removeUploadDialog();
    }

    PagePrintAdapter adapter = printAdapter;
    if (adapter != null) {
      cancelPrint(this);
      PrintDocumentAdapter.WriteResultCallback callback = adapter.writeCallback;
      if (callback != null) {
        callback.onWriteCancelled();
        adapter.writeCallback = null;
      }
    }
  }

  public final void removeUploadDialog() {
    // Clearing pepperView first keeps a later cancel from reaching a plugin whose upload is over.
    pepperView = null;
    container.removeView(uploadDialog);
    uploadDialog = null;
    if (host != null) {
      ((SingleTabController) host).openPage(this, "upload");
    }
  }

  /**
   * nativeStarted is set before either request, so re-entrant paths cannot issue a second one.
   * Saved history wins over the startup url. With neither, no request is sent, yet processId is
   * still refreshed from gpid().
   */
  public final void createNativePage() {
    nativeStarted = true;
    NavigationHistoryInfo info = navigationHistory;
    if (info != null) {
      BrowserClient client = browserClient;
      // In both branches the client is given this page as pendingPage before the request goes out.
      client.pendingPage = this;
      ViewSize sizeDip = contentView.getSizeDip();
      client.rstsrp(info.mCurrentIndex, info.mTitle, info.mUrl, sizeDip.width, sizeDip.height,
          processId, tabType, isPrivate);
    } else if (useStartupUrl) {
      BrowserClient client = browserClient;
      client.pendingPage = this;
      ViewSize sizeDip = contentView.getSizeDip();
      // A null url falls back to the client's home page setting.
      client.createPage(url == null ? client.settings.homePage : url, sizeDip.width,
          sizeDip.height, processId, 1, tabType, false, isPrivate);
    }
    processId = gpid();
  }

  public final Notification buildMediaNotification(NotificationManager notificationManager, int id,
      int iconId, String text) {
    // The "PuffinMedia" channel is created once, on Android O and later, with low importance.
    if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.O)
        && notificationManager.getNotificationChannel("PuffinMedia") == null) {
      notificationManager.createNotificationChannel(
          new NotificationChannel("PuffinMedia", "Media", NotificationManager.IMPORTANCE_LOW));
    }
    // Tapping the notification sends the package's SHOW_TAB action, with gri()'s value as
    // routingId.
    Intent intent = new Intent(activity.getPackageName() + ".SHOW_TAB");
    intent.putExtra("routingId", gri());
    NotificationBuilder builder = new NotificationBuilder(activity, "PuffinMedia");
    builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
    builder.notification.icon = iconId;
    builder.setContentText(text);
    BigTextStyle style = new BigTextStyle();
    style.bigText = NotificationBuilder.limitText(text);
    if (builder.style != style) {
      builder.style = style;
      style.setBuilder(builder);
    }
    // The notification id doubles as the request code, so each capture notification keeps its own
    // PendingIntent. Android S and later require an explicit mutability flag, so IMMUTABLE is
    // added there.
    builder.contentIntent = PendingIntent.getActivity(activity, id, intent,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            : PendingIntent.FLAG_UPDATE_CURRENT);
    return builder.build();
  }

  public final void applyPendingOrientation() {
    if (!orientationPending) {
      return;
    }

    // The theater fullscreen starts once the view matches the requested orientation.
    final boolean matches;
    // Landscape and Portrait need a strict inequality, so a square view never matches them; for
    // example, 1080×1920 matches Portrait.
    if (requestedOrientation == TheaterOrientation.Any) {
      matches = true;
    } else if (requestedOrientation == TheaterOrientation.Landscape) {
      matches = viewSize.width > viewSize.height;
    } else {
      matches = viewSize.width < viewSize.height;
    }
    Objects.toString(requestedOrientation);
    Objects.toString(viewSize);

    if (!matches) {
      return;
    }

    // The flag is cleared before etf, so later surface updates stop calling this.
    orientationPending = false;
    etf(pendingNavigationId);
  }

  @Override
  public final void onConnectionError(int errorReason) {
    // A lost connection closes the selection popup, along with its edit state, and any context
    // menu.
    dismissSelectionPopup(true);
    dismissContextMenu();
  }

  public final String getDisplayUrl() {
    String displayUrl = title;
    if (displayUrl == null || displayUrl.isEmpty()) {
      displayUrl = url;
      if (displayUrl != null) {
        if (displayUrl.startsWith("http://")) {
          displayUrl = displayUrl.substring("http://".length());
        } else if (displayUrl.startsWith("https://")) {
          displayUrl = displayUrl.substring("https://".length());
        }
      }
    }
    return displayUrl;
  }

  public final ImeAdapter getImeAdapter() {
    NativeViewWrapper wrapper = viewWrapper;
    // Returns null while the wrapper is detached. resetInputState and the text-input callback use
    // the result directly, so they need an attached wrapper.
    return wrapper.nativePtr == 0L ? null
        : wrapper.view.getUserData(ImeAdapter.class);
  }

  public void onBrowserPageAskSavePasswordNativeCallback(long requestId, String url,
      String username) {
    if (dialogHost != null) {
      // For private pages the dialog is null and showDialog ignores it, so no save prompt appears.
      PasswordSaveRequest request = new PasswordSaveRequest(requestId, this);
      DialogFactory factory = (DialogFactory) dialogHost;
      showDialog(isPrivate ? null : new SavePasswordDialogBuilder(factory.context, request).create());
    }
  }

  public void onBrowserPageDidActivateNativeCallback() {
    toString();
    for (PageLifecycleListener listener : lifecycleObservers) {
      listener.onPageActivated();
    }
  }

  public void onBrowserPageDidChangeLoadingStateNativeCallback(boolean isLoading) {
    // When loading stops, the attached tab's url is synced from the page, but only while that tab
    // has an active page.
    for (PageLoadingListener listener : loadingObservers) {
      listener.onLoadingStateChanged(this, isLoading);
    }
    if (!isLoading && screenshotTab != null) {
      Tab tab = (Tab) screenshotTab;
      if (tab.activePage != null) {
        tab.url = url;
      }
    }
  }

  public void onBrowserPageDidCloseColorChooserNativeCallback() {
    if (colorChooserDialog != null) {
      colorChooserDialog.dismiss();
      colorChooserDialog = null;
    }
  }

  public void onBrowserPageDidClosePopupMenuNativeCallback() {
    if (popupMenuDialog != null) {
      popupMenuDialog.dismiss();
      popupMenuDialog = null;
    }
  }

  /**
   * Runs once the engine reports the page created. The page is added to the content view, the
   * wrapper is attached with mNativeClass, and the font scale may be pushed. A page without a
   * startup url also gets a Tab of its own.
   */
  public void onBrowserPageDidCreateNativeCallback() {
    toString();
    contentView.addPage(this);
    NativeViewWrapper wrapper = viewWrapper;
    N.MkUMP3Qb(wrapper.nativePtr, mNativeClass);
    wrapper.attached = true;
    // On the builds checked here, a startup-url page gets the system font scale through stzf; the
    // recreate callback repeats this.
    if ((LemonUtilities.isFacebook()
        || LemonUtilities.context.getPackageName().contains("puffinFor")) && useStartupUrl) {
      stzf(activity.getResources().getConfiguration().fontScale);
    }
    if (!useStartupUrl) {
      // Pages opened without a startup url get a new tab of their own.
      SingleTabController controller = (SingleTabController) browserDelegate;
      ArrayList<Tab> tabs = controller.tabs;
      // The previous tab is the selected one (an extra tab, or the home tab). It is deactivated
      // before the new tab is activated.
      Tab previousTab = controller.getCurrentTab();
      // The Tab is linked both ways: it holds this page as page and activePage and observes its
      // lifecycle and navigation, while the controller observes the tab.
      Tab tab = new Tab();
      tab.page = this;
      tab.activePage = this;
      tab.url = url;
      tab.isNormal = tabType != 2;
      screenshotTab = tab;
      lifecycleObservers.addObserver(tab);
      tab.page.navigationObservers.addObserver(tab);
      SingleTabActivity tabActivity = (SingleTabActivity) (tab.activity = controller.activity);
      tab.controller = controller;
      tab.eventBus = EventDispatcher.getInstance(tabActivity);
      tab.observers.addObserver(controller);
      tabs.add(tab);
      // The new tab, appended last, is the selected one.
      controller.currentTabIndex = tabs.size() - 1;
      // Deactivating the previous tab before activating the new one leaves a single active tab;
      // attachPageView then shows this page.
      previousTab.setActive(false);
      tab.setActive(true);
      controller.attachPageView(this);
    }
  }

  @CalledByNative
  public void onBrowserPageDidEnterFullscreen(int mode, boolean isVideo) {
    // TV relayouts the content view. Listeners hear about the change before the flag flips, so
    // they still see the old state.
    if (LemonUtilities.isTv()) {
      contentView.requestLayout();
    }
    for (FullscreenListener listener : fullscreenObservers) {
      listener.onFullscreenEnter(mode);
    }
    fullscreen = true;
  }

  @CalledByNative
  public void onBrowserPageDidExitFullscreen() {
    // Same ordering as on enter: relayout on TV, listeners, then the flag.
    if (LemonUtilities.isTv()) {
      contentView.requestLayout();
    }
    for (FullscreenListener listener : fullscreenObservers) {
      listener.onFullscreenExit();
    }
    fullscreen = false;
  }

  public void onBrowserPageDidRecreateNativeCallback() {
    toString();
    if ((LemonUtilities.isFacebook()
        || LemonUtilities.context.getPackageName().contains("puffinFor")) && useStartupUrl) {
      stzf(activity.getResources().getConfiguration().fontScale);
    }
  }

  public void onBrowserPageDidSetColorChooseNativeCallback(int color) {
    // The open chooser's colour and preview follow the engine's value.
    ColorChooserDialog dialog = colorChooserDialog;
    if (dialog != null) {
      dialog.color = color;
      View previewView = dialog.previewView;
      if (previewView != null) {
        previewView.setBackgroundColor(color);
      }
    }
  }

  public void onBrowserPageDidSetIconLinksNativeCallback(IconLink[] favicons) {
    for (PageNavigationListener listener : navigationObservers) {
      listener.onIconLinksSet(favicons);
    }
  }

  public void onBrowserPageDidSetTitleNativeCallback(String title) {
    this.title = title;
    for (PageNavigationListener listener : navigationObservers) {
      listener.onTitleChanged(this, title);
    }
  }

  public void onBrowserPageDidSetUrlNativeCallback(String newUrl) {
    url = newUrl;
    for (PageNavigationListener listener : navigationObservers) {
      listener.onUrlChanged(this, newUrl);
    }
  }

  public void onBrowserPageDidShowColorChooserNativeCallback(int color) {
    ColorChooserListener colorChooserListener =
        new ColorChooserListener() {
          @Override
          public void onColorSelected(int color) {
            // A pick goes to the engine through scc, then ccc, then the dialog is closed and
            // cleared.
            scc(color);
            ccc();
            if (colorChooserDialog != null) {
              colorChooserDialog.dismiss();
              colorChooserDialog = null;
            }
          }
        };
    (colorChooserDialog = new ColorChooserDialog(activity, colorChooserListener, color)).show();
  }

  // Context menu for images, text and links
  public void onBrowserPageDidShowContextMenuNativeCallback(byte[] data) {
    // The delegate can switch context menus off entirely.
    if (!LemonUtilities.getDelegate().isContextMenuEnabled()) {
      return;
    }

    // The parsed flag bits pick the menu sections below and decide between a menu and the
    // selection popup.
    ContextMenuInfo info = new ContextMenuInfo(data);

    // An editable field or a text selection shows the selection popup instead of the menu.
    boolean hasSelection = (info.flags & 0x30) != 0;

    // Without a selection, a menu is built. Each item carries the id onItemClick switches on, and
    // dividerAfter collects the item counts at which a divider separates sections.
    if (!hasSelection) {
      dismissContextMenu();

      this.contextMenuInfo = info;

      boolean isDesktopLike = LemonUtilities.isDesktop() || LemonUtilities.isTv()
          || LemonUtilities.context.getPackageManager()
              .hasSystemFeature("org.chromium.arc.device_management");

      final Activity context = activity;

      final PageDropdownAdapter.DropdownItemBuilder builder =
          new PageDropdownAdapter.DropdownItemBuilder(context);

      // Reads back the same object just stored.
      info = contextMenuInfo;

      boolean canGoBack = t();
      boolean canGoForward = u();
      builder.resources = context.getResources();
      builder.items = new ArrayList<>();
      ArraySet<Integer> dividerAfter = new ArraySet<>();

      // Bit 4 adds link actions. The copy items need canCopy, and the save item needs the delegate
      // to allow saving media.
      if ((info.flags & 4) != 0) {
        LemonUtilities.getDelegate().beginLinkActions();
        builder.addItem(true, 5, R.string.cmenu_open_link_in_new_tab);

        if (info.canCopy) {
          builder.addItem(true, 6, R.string.cmenu_copy_link);
          if (!info.linkText.isEmpty()) {
            builder.addItem(true, 19, R.string.cmenu_copy_link_text);
          }
        }

        if (LemonUtilities.getDelegate().canSaveMedia(false)
            || LemonUtilities.getDelegate().canSaveMedia(true)) {
          builder.addItem(true, 7, R.string.cmenu_save_link);
        }
        LemonUtilities.getDelegate().endLinkActions();
      }

      if ((info.flags & 0x20) != 0) {
        // Bit 0x20 adds edit commands, each enabled by its editFlags bit: 1 undo, 2 redo, 4 cut, 8
        // copy, 0x10 paste and 0x40 select all.
        builder.addItem((info.editFlags & 1) != 0, 13, R.string.undo);
        builder.addItem((info.editFlags & 2) != 0, 14, R.string.redo);

        if (info.canCopy) {
          builder.addItem((info.editFlags & 4) != 0, 15, R.string.cut);
        }
        if (info.canCopy) {
          builder.addItem((info.editFlags & 8) != 0, 8, R.string.copy);
        }
        if (info.canPaste) {
          builder.addItem((info.editFlags & 0x10) != 0, 16, R.string.paste);
        }
        builder.addItem((info.editFlags & 0x40) != 0, 17, R.string.select_all);
      }

      if ((info.flags & 0x10) != 0) {
        // A divider is recorded at the current item count only if an earlier section added items.
        if (builder.items.size() > 0) {
          dividerAfter.add(builder.items.size());
        }
        // Copy is added here only when the editable section did not add it already.
        if (info.canCopy && (info.flags & 0x20) == 0) {
          builder.addItem(true, 8, R.string.copy);
        }
        String dropdownString = info.selectedText.replace('\n', ' ');

        // Newlines become spaces, and labels longer than 30 characters keep 27 and gain "..."; for
        // example, a 40-character selection shows as 30 characters.
        if (dropdownString.length() > 30) {
          dropdownString = dropdownString.substring(0, 27) + "...";
        }
        String searchEngineString = String
            .format("%s \"%s\"", builder.resources.getString(R.string.search), dropdownString);
        DropdownItem searchDropdownItem = new DropdownMenuItem(searchEngineString, 9, true);
        builder.items.add(searchDropdownItem);
      }

      boolean menuShown = false;
      // Either bit of 0x140 adds the image section. Sharing also needs a nonzero dataSize.
      if ((info.flags & 0x140) != 0) {
        if (builder.items.size() > 0) {
          dividerAfter.add(builder.items.size());
        }
        if (info.canCopy) {
          builder.addItem(true, 18, R.string.cmenu_copy_image);
        }
        if (LemonUtilities.getDelegate().canSaveMedia(false)
            || LemonUtilities.getDelegate().canSaveMedia(true)) {
          builder.addItem(true, 10, R.string.cmenu_save_image);
        }
        if (!info.imageUrl.isEmpty()) {
          LemonUtilities.getDelegate().beginLinkActions();
          builder.addItem(true, 11, R.string.cmenu_open_image_in_new_tab);
        }
        ClientDelegate delegate = LemonUtilities.getDelegate();
        if (delegate.canSaveMedia(false) && info.dataSize != 0) {
          builder.addItem(true, 12, R.string.cmenu_share_image);
        }
      }

      // With no items on desktop-like devices, the menu offers back, forward, reload and bookmark,
      // with back and forward enabled from t() and u().
      if (builder.items.size() == 0 && isDesktopLike) {
        builder.addItem(canGoBack, 1, R.string.back);
        builder.addItem(canGoForward, 2, R.string.forward);
        builder.addItem(true, 3, R.string.reload);
        dividerAfter.add(builder.items.size());
        builder.addItem(true, 4, R.string.bookmark_this_page);
      }

      ArrayAdapter<DropdownItem> adapter =
          new PageDropdownAdapter(context, builder.items, dividerAfter, info.linkUrl);

      // Only a non-empty adapter produces a dialog, and its item clicks come back to this page's
      // onItemClick.
      if (adapter.getCount() > 0) {
        ListView view = new ListView(context);
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);

        contextMenuDialog = new AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(true)
            .setInverseBackgroundForced(true).show();
        menuShown = true;
      }

      if (menuShown) {
        return;
      }
      // With no menu shown, contextMenuInfo is cleared and control falls through to building an
      // edit state from the same info.
      contextMenuInfo = null;
    }

    dismissSelectionPopup(true);

    // The new edit state copies editFlags, minus copy and cut (0xc) without canCopy and minus
    // paste (0x10) without canPaste; for example, 0x5c without canCopy becomes 0x50.
    editState = new EditState();
    editState.editStateFlags = info.editFlags;

    if (!info.canCopy) {
      editState.editStateFlags &= ~0xc;
    }

    if (!info.canPaste) {
      editState.editStateFlags &= ~0x10;
    }
    editState.selectedText = info.selectedText;
    editState.selectionBounds = info.selectionBounds;

    // The popup appears at once only for selection or editable targets; otherwise the state waits
    // for a scroll end to show it.
    if (hasSelection) {
      showSelectionPopup();
    }
  }

  public void onBrowserPageDidShowDateTimeChooserNativeCallback(
      int dateTimeType,
      double minValue,
      double maxValue,
      double stepSize,
      double currentValue) {
    DateTimeChooser.Listener dateChooserListener =
        new DateTimeChooser.Listener() {
          @Override
          public void onDateSelected(double value) {
            sdtc(value);
          }
        };
    // The chooser reports the chosen value back through sdtc.
    final DateTimeChooser chooser = new DateTimeChooser(activity, dateChooserListener);
    Dialog dialog = chooser.dialog;
    if (dialog != null && dialog.isShowing()) {
      chooser.dialog.dismiss();
    }
    chooser.show(dateTimeType, minValue, maxValue, stepSize, currentValue);
  }

  public void onBrowserPageDidShowPopupMenuNativeCallback(
      String[] itemArray,
      boolean[] enabledArray,
      int[] separatorsArray,
      boolean[] selectedArray,
      int selectedItem,
      boolean allowMultiple) {
    final Context context = activity;
    final LayoutInflater inflater = LayoutInflater.from(context);

    final ListView listView = (ListView) inflater.inflate(R.layout.select_dialog, null);
    final PopupMenuAdapter adapter =
        new PopupMenuAdapter(
            activity, itemArray, enabledArray, separatorsArray, allowMultiple);

    final AlertDialog.Builder builder =
        new AlertDialog.Builder(context).setView(listView).setCancelable(true)
            .setInverseBackgroundForced(true);
    // The engine's array itself is kept, so clicks and Done share one set of flags.
    popupCheckedStates = selectedArray;
    popupMenuDialog = builder.create();

    listView.setAdapter(adapter);
    listView.setFocusableInTouchMode(true);

    // Multiple choice: checks are seeded from selectedArray, clicks flip entries, and Done sends
    // the indexes still true; for example, {true, false, true} sends {0, 2}.
    if (allowMultiple) {
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
      popupMenuDialog.setView(listView);
      for (int i = 0; i < selectedArray.length; i++) {
        listView.setItemChecked(i, popupCheckedStates[i]);
      }

      popupMenuDialog.setButton(
          DialogInterface.BUTTON_POSITIVE,
          "Done",
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              final boolean[] checkedItems = popupCheckedStates;
              int count = 0;
              for (int i = 0, length = checkedItems.length; i < length; i++) {
                if (checkedItems[i]) {
                  count++;
                }
              }
              // Counting first sizes the index array exactly.
              final int[] selectedItems = new int[count];
              for (int i = 0, j = 0; i < popupCheckedStates.length; i++) {
                if (popupCheckedStates[i]) {
                  selectedItems[j++] = i;
                }
              }
              w(selectedItems);
              if (popupMenuDialog != null) {
                popupMenuDialog.dismiss();
                popupMenuDialog = null;
              }
            }
          });

      listView.setOnItemClickListener(
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Each click flips the shared flag for that row, alongside the ListView's own check
              // toggling.
              final boolean[] checkedItems = popupCheckedStates;
              if (checkedItems[position]) {
                checkedItems[position] = false;
              } else {
                checkedItems[position] = true;
              }
            }
          });
    } else {
      // Single choice: the preselected row is scrolled to and checked, and any click sends that
      // one index and closes the dialog.
      listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
      if (selectedItem != -1) {
        listView.setSelection(selectedItem);
        listView.setItemChecked(selectedItem, true);
      }
      listView.setOnItemClickListener(
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              w(new int[] {position});
              if (popupMenuDialog != null) {
                popupMenuDialog.dismiss();
                popupMenuDialog = null;
              }
            }
          });
    }
    // Cancelling calls cpm and forgets the dialog without sending indexes.
    popupMenuDialog.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            cpm();
            popupMenuDialog = null;
          }
        });
    popupMenuDialog.show();
  }

  public void onBrowserPageGetFullscreenSizeNativeCallback(int[] actualSize) {
    // Fills the caller's two-element array in place with the root view's width and height in
    // pixels.
    final View view = activity.findViewById(android.R.id.content).getRootView();
    actualSize[0] = view.getWidth();
    actualSize[1] = view.getHeight();
  }

  public void onBrowserPageHideAutofillPopupNativeCallback() {
    // On desktop the autofill controller is left untouched.
    if (!LemonUtilities.isDesktop()) {
      if (autofillController != null) {
        DropdownPopupWindow popup = autofillController.popup;
        if (popup != null) {
          popup.dismiss();
        }
        autofillController = null;
      }
    }
  }

  public void onBrowserPageNeedShowAlertDialogNativeCallback(
      String title, String msg, boolean cancelFirst) {
    if (dialogHost != null) {
      DialogFactory factory = (DialogFactory) dialogHost;
      // Each page dialog needs dialogHost to build it and goes through showDialog, so inactive
      // pages queue it.
      showDialog(new PageAlertDialogBuilder(factory.context, this, url, title, msg, cancelFirst)
          .create());
    }
  }

  public void onBrowserPageNeedShowBeforeUnloadDialogNativeCallback(
      String msg, boolean isReload, boolean stopPageLoading) {
    if (dialogHost != null) {
      DialogFactory factory = (DialogFactory) dialogHost;
      showDialog(new BeforeUnloadDialogBuilder(factory.context, this, msg, isReload, stopPageLoading)
          .create());
    }
  }

  public void onBrowserPageNeedShowConfirmDialogNativeCallback(
      String title, String msg, boolean cancelFirst) {
    if (dialogHost != null) {
      DialogFactory factory = (DialogFactory) dialogHost;
      showDialog(new ConfirmDialogBuilder(factory.context, this, url, title, msg, cancelFirst)
          .create());
    }
  }

  // Pops up a file selection dialog to let the user select files.
  public void onBrowserPageNeedShowFileChooserDialogNativeCallback(boolean multiple, String type) {
    AlertDialog fileChooserDialog;
    if (dialogHost != null) {
      fileChooserDialog =
          ((DialogFactory) dialogHost).createFileChooserDialog(this, type, multiple);
      showDialog(fileChooserDialog);
    } else {
      fileChooserDialog = null;
    }
    // When no dialog could be built, the request is cancelled at once so the upload is not left
    // waiting.
    if (fileChooserDialog == null) {
      if (pepperView != null) {
        pepperView.onFileChooserCancelled();
      } else {
        cufc();
      }
    }
  }

  // Asks the user whether the site at |origin| may use the requested |resources|.
  public void onBrowserPageNeedShowPermissionsRequestNativeCallback(final int requestId,
      String origin, final int[] resources) {
    // Incognito answers 2 for every resource without asking.
    if (LemonUtilities.isIncognito()) {
      respondPermissions(requestId, 2, resources);
      return;
    }

    int resId = 0;
    String[] appPermissions = null;
    String permissionType = null;
    // A later recognised entry overwrites the message and key. appPermissions keeps the value set
    // by a location, microphone or camera entry unless a later one of those replaces it.
    for (int i = 0; i < resources.length; i++) {
      int resource = resources[i];
      switch (resource) {
        case 3:
          if (!LemonUtilities.isFacebook()) {
            // Notifications are not offered on the build this check excludes; resId stays 0 then
            // unless another entry sets it.
            resId = R.string.site_request_notification;
            permissionType = "notifications";
          }
          break;
        case 4:
          appPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION",
              "android.permission.ACCESS_FINE_LOCATION"};
          resId = R.string.site_request_geolocation;
          permissionType = "geolocation";
          break;
        case 8:
          appPermissions = new String[]{"android.permission.RECORD_AUDIO"};
          resId = R.string.site_request_microphone;
          permissionType = "audio_capture";
          break;
        case 9:
          appPermissions = new String[]{"android.permission.CAMERA"};
          resId = R.string.site_request_camera;
          permissionType = "video_capture";
          break;
        case 23:
          resId = R.string.site_request_clipboard;
          permissionType = "clipboard_read_write";
          break;
        default:
          break;
      }
    }
    // resId 0 means nothing was recognised, which is answered with 2 at the end.
    if (resId != 0) {
      final Activity context = activity;

      // A site cannot get a resource whose Android permission the app manifest does not request. A
      // failed lookup counts as undeclared, and both cases answer 2.
      if (appPermissions != null) {
        // The app itself must declare the permissions the site asks for.
        boolean hasPermissionDeclared;
        try {
          final List<String> declaredPermissions = Arrays.asList(context.getPackageManager()
              .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
              .requestedPermissions);
          hasPermissionDeclared = true;
          for (int index = 0; index < appPermissions.length; index++) {
            if (!declaredPermissions.contains(appPermissions[index])) {
              hasPermissionDeclared = false;
              break;
            }
          }
        } catch (Exception e) {
          hasPermissionDeclared = false;
        }
        if (!hasPermissionDeclared) {
          respondPermissions(requestId, 2, resources);
          return;
        }
      }

      final String host = Uri.parse(origin).getHost();
      final String finalPermissionType = permissionType;
      final String[] finalAppPermissions = appPermissions;

      // The key is "host:type", e.g. "<host>:geolocation". Private pages keep it in
      // browserClient.sitePermissions, other pages in the "HasRequestedSitePermission"
      // preferences.
      String key = String.format("%s:%s", host, permissionType);
      if (isPrivate ? browserClient.sitePermissions.containsKey(key)
          : browserClient.context.getSharedPreferences("HasRequestedSitePermission", 0)
              .contains(key)) {
        // A stored answer is replayed without a dialog. A stored Allow for resources that need
        // Android permissions goes to the system request instead.
        String allowedKey = String.format("%s:%s", host, permissionType);
        boolean allowed = isPrivate
            ? browserClient.sitePermissions.getBoolean(allowedKey, false)
            : browserClient.context.getSharedPreferences("HasRequestedSitePermission", 0)
                .getBoolean(allowedKey, false);
        if (appPermissions == null || !allowed) {
          respondPermissions(requestId, allowed ? 0 : 1, resources);
        } else {
          PermissionHelper.requestPermissions(context, appPermissions,
              new PageResultCallback(this, requestId, resources));
        }
        return;
      }

      // A first request shows Allow and Block with the host in the message. Both buttons save the
      // answer through savePermission. Cancelling sends 2 and saves nothing, so the site is asked
      // again next time.
      AlertBuilder builder = new AlertBuilder(context);
      builder.setMessage(String.format(context.getString(resId), host));
      builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          // Allow for a resource that needs Android permissions leaves the answer to the system
          // request's callback.
          browserClient.savePermission(isPrivate, host, finalPermissionType, true);
          if (finalAppPermissions == null) {
            respondPermissions(requestId, 0, resources);
          } else {
            PermissionHelper.requestPermissions(activity, finalAppPermissions,
                new PageResultCallback(PuffinPage.this, requestId, resources));
          }
        }
      });
      builder.setNegativeButton(R.string.block, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          browserClient.savePermission(isPrivate, host, finalPermissionType, false);
          respondPermissions(requestId, 1, resources);
        }
      });
      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          respondPermissions(requestId, 2, resources);
        }
      });
      showDialog(builder.create());
      return;
    }
    respondPermissions(requestId, 2, resources);
  }

  public void onBrowserPageNeedShowPromptDialogNativeCallback(
      String title, String msg, String defaultValue, boolean isJavaScriptModal) {
    if (dialogHost != null) {
      DialogFactory factory = (DialogFactory) dialogHost;
      showDialog(new PromptDialogBuilder(factory.context, this, url, title, msg, isJavaScriptModal,
          defaultValue).create());
    }
  }

  public void onBrowserPageNeedShowRepostFormDialogNativeCallback(String text) {
    if (dialogHost != null) {
      // The repost warning reuses the prompt builder, with the engine's text as title and a fixed
      // message.
      String message = activity.getString(R.string.repost_form_dialog);
      DialogFactory factory = (DialogFactory) dialogHost;
      showDialog(new PromptDialogBuilder(factory.context, this, url, text, message, false, null)
          .create());
    }
  }

  public void onBrowserPageNotifyCertificateErrorNativeCallback(
      String url, String site, String description) {
    // Desktop shows no certificate dialog and sends no answer from here.
    if (LemonUtilities.isDesktop()) {
      return;
    }
    // The message is the formatted url line, with the engine's description on the next line.
    // Proceed and Leave answer through ice.
    final String msg =
        String.format(activity.getString(R.string.certificate_error_msg), url)
            + "\n"
            + description;
    showDialog(
        new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.certificate_error))
            .setMessage(msg)
            .setPositiveButton(
                R.string.proceed,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    ice(true);
                  }
                })
            .setNegativeButton(
                R.string.leave,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    ice(false);
                  }
                })
            .create());
  }

  public void onBrowserPagePrintPageNativeCallback() {
    // Printing starts only for an active page with a live native page, and only when no job is
    // running. The job name is the display url, or the package name when that is empty.
    if (!isNativeDestroyed() && active) {
      if (printAdapter == null) {
        printAdapter = new PagePrintAdapter();
      }
      if (!printAdapter.printing) {
        String jobName = getDisplayUrl();
        if (jobName == null || jobName.isEmpty()) {
          jobName = activity.getPackageName();
        }

        PrintManager printManager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);

        // The flag is set before print, so further requests are ignored until onFinish.
        printAdapter.printing = true;
        printAdapter.jobName = jobName;

        printManager.print(jobName, printAdapter, null);
      }
    }
  }

  @CalledByNative
  public void onBrowserPageSetZoomFactorNativeCallback(double zoomFactor) {
    LemonUtilities.isDesktop();
    LemonUtilities.isTv();
  }

  public void onBrowserPageShowAutofillPopupNativeCallback(
      float x, float y, float width, float height, int flags,
      String[] suggestions, int[] suggestionIds) {
    // Desktop and TV get no autofill popup.
    if (LemonUtilities.isDesktop()) {
      return;
    }
    if (LemonUtilities.isTv()) {
      return;
    }
    if (autofillController == null) {
      autofillController = new AutofillController();
    }
    AutofillController controller = autofillController;
    // The anchor view is placed at the field's rectangle, scaled from dips by the display's dip
    // scale; for example, x 10 at scale 3 gives 30.
    if (controller.viewDelegate != null) {
      float dipScale = DisplayAndroid.getNonMultiDisplay(controller.page.activity).getDipScale();
      float scaledX = x * dipScale;
      float scaledY = y * dipScale;
      controller.viewDelegate.setViewPosition(controller.anchorView, scaledX, scaledY,
          width * dipScale, height * dipScale, Math.round(scaledX), Math.round(scaledY));
    }

    // Labels and ids are paired by index, so suggestionIds must be at least as long as
    // suggestions.
    AutofillSuggestion[] sa = new AutofillSuggestion[suggestions.length];
    for (int i = 0; i < suggestions.length; i++) {
      sa[i] = new AutofillSuggestion(suggestions[i], suggestionIds[i]);
    }
    // Bit 1 of flags marks right-to-left layout. The stored array is what suggestionSelected
    // indexes into.
    boolean isRtl = (flags & 1) != 0;
    if (autofillController.popup != null) {
      autofillController.suggestions = sa;
      autofillController.popup.filterAndShow(sa, isRtl);
    }
  }

  public void onBrowserPageUpdateVideoWakeLockNativeCallback(boolean isVideoPlaying) {
    // Playing video posts the "video" focus tag; stopping calls openPage with the same tag, as the
    // upload view does.
    if (host != null) {
      if (isVideoPlaying) {
        ((SingleTabController) host).activity.getWindowHelper().postFocusTag(true, this, "video");
      } else {
        ((SingleTabController) host).openPage(this, "video");
      }
    }
  }

  public void onBrowserPageVideoEnterFullscreenNativeCallback(int width, int height) {
    if (LemonUtilities.isTv()) {
      return;
    }
    if (LemonUtilities.isDesktop()) {
      return;
    }
    // A square video keeps the current orientation; TV and desktop never change it here.
    if (width == height) {
      return;
    }
    // Sensor landscape or sensor portrait, following the video's shape.
    activity.setRequestedOrientation(width > height ? 6 : 7);
  }

  public void onBrowserPageVideoExitFullscreenNativeCallback() {
    if (LemonUtilities.isTv()) {
      return;
    }
    if (LemonUtilities.isDesktop()) {
      return;
    }
    // -1 hands the orientation choice back to the system.
    activity.setRequestedOrientation(-1);
  }

  /**
   * Listeners hear onPageClosed first. Then the page leaves the content view, mNativeClass is
   * zeroed and the observers are detached. After that, popups, menus, any upload and any print job
   * are cancelled, and capture notifications are removed.
   */
  public void onBrowserPageWillCloseNativeCallback() {
    toString();

    for (final PageLifecycleListener listener : lifecycleObservers) {
      listener.onPageClosed();
    }

    contentView.removePage(this);
    mNativeClass = 0L;

    browserClient.connectionListeners.removeObserver(this);
    contentView.surfaceObservable.deleteObserver(this);

    if (autofillController != null) {
      DropdownPopupWindow popup = autofillController.popup;
      if (popup != null) {
        popup.dismiss();
      }
      autofillController = null;
    }

    dismissSelectionPopup(true);
    dismissContextMenu();

    if (uploadDialog != null) {
      // Running the upload view's own cancel listener performs the whole cancel path, including
      // removing the view.
      if (uploadDialog.cancelListener != null) {
        uploadDialog.cancelListener.onCancel();
      }
    }

    PagePrintAdapter adapter = printAdapter;
    if (adapter != null) {
      cancelPrint(this);
      if (adapter.writeCallback != null) {
        adapter.writeCallback.onWriteCancelled();
        adapter.writeCallback = null;
      }
      // Marked cancelled, so later layout or write calls from the framework are answered as
      // cancelled.
      adapter.cancelled = true;
      printAdapter = null;
    }

    if (notificationIds.size() > 0) {
      NotificationManager notificationManager =
          (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
      for (Integer notificationId : notificationIds) {
        notificationManager.cancel(notificationId.intValue());
      }
    }
  }

  public void onBrowserPageWillDeactivateNativeCallback() {
    // resetInputState does nothing on a page that is already inactive.
    resetInputState();
    ViewGroup container = this.container;
    for (int i = 0; i < container.getChildCount(); i++) {
      View view = container.getChildAt(i);
      if (view instanceof TouchBubbleView) {
        final TouchBubbleView touchBubbleView = (TouchBubbleView) view;
        // Bubble removal is posted to each bubble's parent view rather than done inside the child
        // loop.
        touchBubbleView.parentView.post(new RemoveBubbleRunnable(touchBubbleView));
      }
    }
    if (dragData != null) {
      nativeDragSourceSystemDragEnded();
      dragData = null;
    }
    for (PageLifecycleListener listener : lifecycleObservers) {
      listener.onPageDeactivated();
    }
  }

  /**
   * Reason codes 8193 and 8194 map to 2, 8195 to 3 and 8196 to 4. Anything else maps to 1, which
   * neither shows the crash page nor updates lastRecreateTime.
   */
  public void onBrowserPageWillRecreateNativeCallback(int reasonCode) {
    toString();
    if (autofillController != null) {
      DropdownPopupWindow popup = autofillController.popup;
      if (popup != null) {
        popup.dismiss();
      }
      autofillController = null;
    }

    int degradationReason;
    switch (reasonCode) {
      case 8193:
      case 8194:
        degradationReason = 2;
        break;
      case 8195:
        degradationReason = 3;
        break;
      case 8196:
        degradationReason = 4;
        break;
      default:
        degradationReason = 1;
        break;
    }

    if (degradationReason != 1) {
      long now = System.currentTimeMillis();
      // Show the crash page when the page is recreated twice within 10 seconds.
      if (now - lastRecreateTime < 10000L && transitionOverlay == null) {
        // For example, a reason 8195 recreate 5000 ms after the previous mapped one shows reason
        // 3. A further recreate adds nothing while the overlay is up, but still moves the
        // timestamp.
        transitionOverlay = new CrashPageView(activity, degradationReason, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        params.gravity = 17;
        container.addView(transitionOverlay, params);
      }
      lastRecreateTime = now;
    }
  }

  public void onBrowserUpdateNavigationHistoryNativeCallback(
      int currentIndex, String[] titles, String[] urls) {
    // The stored history is what createNativePage restores if the page is created again.
    navigationHistory = new NavigationHistoryInfo(currentIndex, titles, urls);

    for (PageNavigationListener listener : navigationObservers) {
      listener.onNavigationHistoryUpdated(navigationHistory);
    }
  }

  public void onFileStreamAckSendDataNativeCallback(int progress) {
    if (uploadDialog != null) {
      // A progress of -1 is ignored.
      if (progress != -1) {
        uploadDialog.setProgress(progress);
      }
    }
  }

  public void onFileUploadConfirmedNativeCallback() {
    if (uploadDialog != null) {
      // A confirmed upload shows a toast and removes the view, which also releases the "upload"
      // focus tag.
      Toast.makeText(activity, R.string.upload_complete, Toast.LENGTH_SHORT).show();
      removeUploadDialog();
    }
  }

  /**
   * Every path returns false, so the gesture is never reported as handled. Type 4 may draw a touch
   * bubble, type 20 notifies the activity of a fling, and other types return at once.
   */
  @CalledByNative
  public boolean onGestureEventBeganNativeCallback(
      int type,
      float windowX,
      float windowY,
      float horizontalDistance,
      float verticalDistance,
      float velocityX,
      float velocityY) {
    if (type != 4) {
      if (type != 20) {
        return false;
      }
      // Fling start
      final double scrollY = gsy();
      final double maxScrollY = gmsy();
      String.format("SCROLL_FLING_START velocityY=%f scrollY=%f maxScrollY=%f",
          Float.valueOf(velocityY), Double.valueOf(scrollY), Double.valueOf(maxScrollY));
      ((SingleTabController) browserDelegate).activity.onPageFling();
      return false;
    }

    // Long press shows a touch bubble when touch visual effects are enabled.
    PuffinInputView container = this.container;
    // Window coordinates are scaled by density into container pixels.
    int x = (int) (LemonUtilities.getDensity() * windowX);
    int y = (int) (LemonUtilities.getDensity() * windowY);
    boolean showEffects;
    if (LemonUtilities.isDesktop()) {
      showEffects = false;
    } else {
      SharedPreferences preferences =
          PreferenceManager.getDefaultSharedPreferences(container.getContext());
      Context appContext = LemonUtilities.context;
      String configValue;
      // Only some builds read a default from another package's "touch_visual_effects" string; a
      // missing package or resource leaves no default.
      if (LemonUtilities.isPuffinBuild()
          || LemonUtilities.context.getPackageName().contains("puffinCloudBrowser")) {
        try {
          Resources configResources = appContext.getPackageManager()
              .getResourcesForApplication("com.fenvoro.puffinConfig");
          configValue = configResources.getString(configResources.getIdentifier(
              "touch_visual_effects", "string", "com.fenvoro.puffinConfig"));
        } catch (PackageManager.NameNotFoundException e) {
          configValue = null;
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
          configValue = null;
        }
      } else {
        configValue = null;
      }
      // The user preference wins. Without it, the config string decides, compared to "true"
      // ignoring case, and with neither the effects are on.
      showEffects = preferences.getBoolean("touch_visual_effects",
          configValue != null ? configValue.equalsIgnoreCase("true") : true);
    }
    if (showEffects) {
      TouchBubbleView bubble = new TouchBubbleView(container.getContext());
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(bubble.getRadius() * 2, bubble.getRadius() * 2);
      // The bubble is centred on the touch; for example, x 300 with radius 40 gives a left margin
      // of 260 and an 80 px square.
      params.leftMargin = x - bubble.getRadius();
      int topMargin = params.topMargin = y - bubble.getRadius();
      params.gravity = 51;
      // A bubble starting below the container's bottom edge is not added.
      if (topMargin < container.getHeight()) {
        container.addView(bubble, params);
        Animation animation = AnimationUtils.loadAnimation(bubble.getContext(),
            R.anim.touch_visual_feedback);
        animation.setAnimationListener(new BubbleAnimationListener(bubble));
        bubble.startAnimation(animation);
      }
    }
    return false;
  }

  /**
   * The id is the one given to addItem or DropdownMenuItem when the context menu was built. The
   * dialog is dismissed first, but contextMenuInfo stays set for the switch. Edit commands only
   * choose a key code, which is sent after the switch.
   */
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    dismissContextMenu();
    final Context context = activity;
    int keyCode = 0;
    switch ((int) id) {
      case 1:
        // Back, forward and reload post a NavigationEvent, call c or e, and drop any crash
        // overlay.
        eventBus.post(new NavigationEvent());
        c(-1);
        removeTransitionOverlay();
        break;

      case 2:
        eventBus.post(new NavigationEvent());
        c(1);
        removeTransitionOverlay();
        break;

      case 3:
        eventBus.post(new NavigationEvent());
        e();
        removeTransitionOverlay();
        break;

      case 4:
        eventBus.post(new BookmarkEvent());
        break;

      case 5:
        openInNewTab(contextMenuInfo.linkUrl);
        break;

      case 6: {
        // Copies the link's href, while the open and save items use linkUrl.
        final String linkHref = contextMenuInfo.linkHref;
        ClipboardManager clipboard =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, linkHref));
        break;
      }

      case 7:
        sla(contextMenuInfo.linkUrl);
        break;

      case 8:
        // Ctrl+C
        keyCode = 31;
        break;

      case 9: {
        String engine;
        // One build uses a built-in template and the others use the client's default engine. An
        // empty or missing value falls back to a fixed search template.
        if (LemonUtilities.isAcademy()) {
          engine = "http://search.example/PuffinAcademy/search/?q={keywords}";
        } else {
          engine = browserClient.settings.defaultSearchEngine;
        }
        if (engine == null || engine.isEmpty()) {
          engine = "https://www.google.com/search?q={keywords}";
        }
        String keywords = contextMenuInfo.selectedText;
        try {
          // The selection is URL-encoded into the {keywords} slot; for example, "red shoes"
          // becomes "red+shoes".
          openInNewTab(engine.replace("{keywords}", URLEncoder.encode(keywords, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
          // The search is skipped.
        }
        break;
      }

      case 10:
        // Images with a url are saved by url; others are saved by the engine at the menu's
        // position.
        if (!contextMenuInfo.imageUrl.isEmpty()) {
          sla(contextMenuInfo.imageUrl);
          break;
        }
        nativeSaveImageAt(contextMenuInfo.position.x, contextMenuInfo.position.y);
        break;

      case 11:
        openInNewTab(contextMenuInfo.imageUrl);
        break;

      case 12: {
        ContextMenuInfo info = contextMenuInfo;
        String imageUrl = info.imageUrl;
        long blobSize = info.dataSize;
        String docName;
        // The file name comes from the url's last path segment, or its host, with the extension
        // swapped for .png. For example, "photo.jpg" gives "photo.png" and "img" gives "img.png";
        // no url gives "download.png".
        if (imageUrl != null && imageUrl.length() != 0) {
          Uri path = Uri.parse(imageUrl);
          docName = path.getLastPathSegment();
          if (docName == null || docName.length() == 0) {
            docName = path.getHost();
          }
        } else {
          docName = null;
        }
        String fileName;
        if (docName != null) {
          if (docName.lastIndexOf(".") != -1) {
            fileName = docName.substring(0, docName.lastIndexOf(".")) + ".png";
          } else {
            fileName = docName.concat(".png");
          }
        } else {
          fileName = "download.png";
        }

        String state = Environment.getExternalStorageState();
        // Without mounted external storage, the share stops with an alert saying whether the card
        // is busy or missing.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
          String alertMessage = context.getString(R.string.cannot_start_downloading) + " "
              + fileName;
          String alertTitle = Environment.MEDIA_SHARED.equals(state)
              ? context.getString(R.string.sd_card_busy)
              : context.getString(R.string.no_sd_card);
          new AlertBuilder(context)
              .setTitle(alertTitle)
              .setMessage(alertMessage)
              .setPositiveButton(R.string.alert_dialog_ok, null)
              .show();
          break;
        }
        File downloadDir = context.getExternalCacheDir();
        File file = new File(downloadDir, fileName);
        String uniqueName = fileName;
        int count = 1;
        // A counter is inserted before the extension until a free name is found: "photo.png", then
        // "photo(1).png", then "photo(2).png". The .png suffix added above means a dot always
        // exists.
        while (file.exists()) {
          uniqueName =
              fileName.substring(0, fileName.lastIndexOf("."))
                  + "("
                  + count
                  + ")"
                  + fileName.substring(fileName.lastIndexOf("."));
          file = new File(downloadDir, uniqueName);
          count++;
        }

        // The task receives the free name and the image's data size.
        new ShareImageTask(this, uniqueName, blobSize).execute(this);
        break;
      }

      case 13:
        // Ctrl+Z
        keyCode = 54;
        break;

      case 14:
        // Ctrl+Y
        keyCode = 53;
        break;

      case 15:
        // Ctrl+X
        keyCode = 52;
        break;

      case 16:
        // Ctrl+V
        keyCode = 50;
        break;

      case 17:
        // Ctrl+A
        keyCode = 29;
        break;

      case 18:
        nativeCopyImageAt(contextMenuInfo.position.x, contextMenuInfo.position.y);
        break;

      case 19: {
        String linkText = contextMenuInfo.linkText;
        ClipboardManager clipboard =
            (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, linkText));
        break;
      }

      case 20:
        eventBus.post(new ContextMenuEvent(contextMenuInfo.linkText, contextMenuInfo.linkUrl));
        break;

      default:
        break;
    }
    // Each shortcut is sent as action 1 and then action 3, with modifier 4 and an empty key
    // string.
    if (keyCode != 0) {
      nativeSendKeyboardEvent(1, keyCode, 4, "", false);
      nativeSendKeyboardEvent(3, keyCode, 4, "", false);
    }
  }

  /**
   * Asks the user for http auth information and sends it back with
   * {@link #nativeRespondAuthResult(String, String, boolean, String, String)}.
   *
   * @param host host name
   * @param realm authentication realm
   */
  public void onNeedShowAuthPromptNativeCallback(final String host, final String realm) {
    final Context context = activity;
    final String title = String.format(context.getString(R.string.auth_request), host, realm);
    final View view =
        LayoutInflater.from(context).inflate(R.layout.auth_request_prompt, null);
    final TextView msgView = (TextView) view.findViewById(R.id.auth_message);
    final EditText usernameView = (EditText) view.findViewById(R.id.auth_username);
    final EditText passwordView = (EditText) view.findViewById(R.id.auth_password);
    msgView.setText(title);
    // Cancel and dismiss both answer with accepted false and empty credentials, so every way of
    // closing the dialog answers the engine.
    showDialog(
        new AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(
                R.string.alert_dialog_ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    nativeRespondAuthResult(
                        host,
                        realm,
                        true,
                        usernameView.getText().toString(),
                        passwordView.getText().toString());
                  }
                })
            .setNegativeButton(
                R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    nativeRespondAuthResult(host, realm, false, "", "");
                  }
                })
            .setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                  @Override
                  public void onCancel(DialogInterface dialog) {
                    nativeRespondAuthResult(host, realm, false, "", "");
                  }
                })
            .create());
  }

  /**
   * Receives a new navigation.
   *
   * @param url the url being navigated to.
   * @param replace whether the navigation replaces the current history item.
   */
  public void onNewNavigationNativeCallback(String url, boolean replace) {
    // A non-replacing navigation resets input, drops the selection state and cancels an upload. It
    // also starts a 5 s timer that clears navigationPending unless a newer navigation began.
    // Non-replacing navigations other than to about:startpage also post a BookmarkEvent.
    if (!replace) {
      resetInputState();
      dismissSelectionPopup(true);
      if (uploadDialog != null) {
        if (uploadDialog.cancelListener != null) {
          uploadDialog.cancelListener.onCancel();
        }
      }
    }
    dismissContextMenu();
    for (PageNavigationListener listener : navigationObservers) {
      listener.onNewNavigation(this, url, replace);
    }
    if (!replace) {
      int navigationId = ++navigationCounter;
      navigationPending = true;
      handler.postDelayed(new NavigationTimeoutTask(navigationId), 5000L);
    }
    if (!replace && !url.equals("about:startpage")) {
      BookmarkEvent event = new BookmarkEvent();
      eventBus.post(event);
    }
  }

  @CalledByNative
  public void onPrintPageDoneNativeCallback(boolean success, int pageCount) {
    // A single ALL_PAGES request is reported back as the real range; for example, 5 pages give 0
    // to 4. onWrite must have set writeCallback beforehand, and it is cleared after reporting.
    if (printAdapter != null) {
      if (success) {
        PageRange[] pageRanges = printAdapter.pageRanges;
        if (pageRanges.length == 1 && pageRanges[0].equals(PageRange.ALL_PAGES)) {
          pageRanges = new PageRange[]{new PageRange(0, pageCount - 1)};
        }
        printAdapter.writeCallback.onWriteFinished(pageRanges);
      } else {
        printAdapter.writeCallback.onWriteFailed(null);
      }
      printAdapter.writeCallback = null;
    }
  }

  @CalledByNative
  public void onReportFindInPageMatchCountNativeCallback(int numberOfMatches) {
    // Listeners get no arguments; the engine's count and ordinal are not passed on.
    for (FindInPageListener listener : findObservers) {
      listener.onFindMatchCount();
    }
  }

  @CalledByNative
  public void onReportFindInPageSelectionNativeCallback(int activeMatchOrdinal) {
    for (FindInPageListener listener : findObservers) {
      listener.onFindSelection();
    }
  }

  public final void dismissContextMenu() {
    if (contextMenuDialog != null) {
      contextMenuDialog.dismiss();
      contextMenuDialog = null;
    }
  }

  public final void resetInputState() {
    // Only the active page acts here. It marks the keyboard hidden, posts ToggleEvent(false), and
    // zeroes the ImeAdapter's composing range and offset before clearing the composition.
    if (!active) {
      return;
    }
    KeyboardDetector layoutState = ((SingleTabController) browserDelegate).activity.keyboardDetector;
    if (layoutState.keyboardShown) {
      layoutState.keyboardShown = false;
      ToggleEvent event = new ToggleEvent(false);
      layoutState.eventBus.post(event);
    }
    ImeAdapter imeAdapter = getImeAdapter();
    imeAdapter.composingStart = 0;
    imeAdapter.composingEnd = 0;
    imeAdapter.selectionOffset = 0;
    imeAdapter.clearComposition();
  }

  public final void removeTransitionOverlay() {
    // Safe to call repeatedly; with no overlay it returns at once.
    if (transitionOverlay == null) {
      return;
    }
    container.removeView(transitionOverlay);
    transitionOverlay = null;
  }

  public void showUploadFailedNativeCallback(int type, String detail) {
    final Context context = activity;
    String title;
    String msg;

    // Type 0 is the size-limit message filled with detail; any other type is an error message with
    // "type:detail" appended.
    if (type != 0) {
      msg = String.format(context.getString(R.string.upload_error_message) + " (%s)",
          type + ":" + detail);
      title = context.getString(R.string.upload_error_title);
    } else {
      msg = String.format(context.getString(R.string.upload_limitation_message), detail);
      title = context.getString(R.string.upload_limitation_title);
    }

    new AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButton(R.string.alert_dialog_ok, null)
        .show();

    if (uploadDialog != null) {
      removeUploadDialog();
    }
  }

  public final void dismissSelectionPopup(boolean clear) {
    // The window is released every time, so the next show rebuilds it; clear also drops the view
    // and the edit state.
    if (selectionPopupWindow != null) {
      selectionPopupWindow.dismiss();
      selectionPopupWindow = null;
    }
    if (clear) {
      selectionPopupView = null;
      editState = null;
    }
  }

  // Called when the content view is resized.
  @Override
  public final void update(Observable observable, Object data) {
    // Receives a SurfaceSize from the content view. viewSize is replaced even when width or height
    // is 0, but the engine is updated only when both are nonzero.
    final PuffinContentView.SurfaceSize surfaceSize = (PuffinContentView.SurfaceSize) data;
    int width;
    int height;
    final ViewSize newSize =
        new ViewSize(width = surfaceSize.width, height = surfaceSize.height);
    final ViewSize last = viewSize;
    viewSize = newSize;

    if (width != 0 && height != 0) {
      // An unchanged height applies the size after 1 s. A height change, such as rotating
      // 1080×1920 to 1920×1080, applies it at once.
      if (Math.abs(last.height - height) == 0) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            applyViewSize();
          }
        }, 1000L);
      } else {
        applyViewSize();
      }
      // The screen size goes to the engine in dips.
      nsss((int) (browserClient.getDeviceWidthNativeCallback() / LemonUtilities.getDensity()),
          (int) (browserClient.getDeviceHeightNativeCallback() / LemonUtilities.getDensity()));
      Display display = ((WindowManager) browserClient.context
          .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
        // Display rotations 0, 1, 2 and 3 map to 0, -90, 180 and 90 degrees.
        switch (display.getRotation()) {
          case 0:
            nsdo(0);
            break;
          case 1:
            nsdo(-90);
            break;
          case 2:
            nsdo(180);
            break;
          case 3:
            nsdo(90);
            break;
          default:
            nsdo(0);
            break;
        }
      }
    }
    final SingleTabActivity singleTabActivity = ((SingleTabController) browserDelegate).activity;
    final View globalView = singleTabActivity.findViewById(R.id.global_view);
    // The activity re-measures the keyboard from the global view's height. In fullscreen without a
    // keyboard, hiding the system UI is rescheduled 2 s out, and any earlier post is removed
    // first.
    singleTabActivity.keyboardDetector.onLayoutHeight(singleTabActivity, globalView.getHeight());
    if (singleTabActivity.isPageFullscreen() && !singleTabActivity.keyboardDetector.keyboardShown) {
      Handler activityHandler = singleTabActivity.handler;
      Runnable hideSystemUiRunnable = singleTabActivity.systemUiRunnable;
      activityHandler.removeCallbacks(hideSystemUiRunnable);
      activityHandler.postDelayed(hideSystemUiRunnable, 2000L);
    }

    if (orientationPending) {
      applyPendingOrientation();
    }
  }

  /**
   * Listeners hear the new url before the field is set. A started page passes the url to b; an
   * unstarted one appends it to saved history so the restore includes it; with neither, the url
   * waits for createNativePage.
   */
  public final void loadUrl(String url) {
    browserClient.gcs();
    NavigationEvent event = new NavigationEvent();
    eventBus.post(event);
    for (PageNavigationListener listener : navigationObservers) {
      listener.onUrlChanged(this, url);
    }
    this.url = url;
    Patterns.WEB_URL.matcher(url).matches();

    if (nativeStarted) {
      b(url);
    } else if (navigationHistory != null) {
      navigationHistory.appendNewHistory(this.url, "");
    }
    removeTransitionOverlay();
  }

  /**
   * Applies the current {@link PuffinPage#viewSize} to the native page.
   */
  public final void applyViewSize() {
    // Reference comparison: a repeated call with the same ViewSize object is skipped.
    if (appliedSize == viewSize) {
      return;
    }
    Objects.toString(appliedSize);
    Objects.toString(viewSize);
    appliedSize = viewSize;
    r(appliedSize.width, appliedSize.height);
  }

  public final void goToHistoryOffset(int offset) {
    final NavigationEvent event = new NavigationEvent();
    // Posts a NavigationEvent, passes the offset to ni unchanged, then drops any crash overlay.
    eventBus.post(event);
    ni(offset);
    removeTransitionOverlay();
  }

  public final boolean handleMouseEvent(MotionEvent event) {
    // Any mouse event clears navigationPending. Coordinates are divided by density into dips, and
    // the changed-button mask is buttonState XOR the event's mask.
    if (navigationPending) {
      navigationPending = false;
    }
    String.format("onMouseEventImpl action=%d actionButton=%d buttonState=%d",
        Integer.valueOf(event.getAction()), Integer.valueOf(event.getActionButton()),
        Integer.valueOf(event.getButtonState()));
    float density = LemonUtilities.getDensity();
    float x = event.getX() / density;
    float y = event.getY() / density;
    // Action 8 is a scroll wheel event; axes 25, 10 and 9 are tilt, hscroll and vscroll.
    boolean handled = event.getAction() != 8
        ? nativeOnMouseEvent(event.getEventTime(), event.getActionMasked(), x, y,
            event.getPointerId(0), event.getOrientation(0), event.getAxisValue(25),
            buttonState ^ event.getButtonState(), event.getButtonState(), event.getMetaState(),
            event.getToolType(0))
        : nativeOnMouseWheelEvent(event.getEventTime(), event.getActionMasked(), x, y,
            event.getPointerId(0), event.getOrientation(0), event.getAxisValue(25),
            event.getAxisValue(10), event.getAxisValue(9), buttonState ^ event.getButtonState(),
            event.getButtonState(), event.getMetaState(), event.getToolType(0));
    int actionMasked = event.getActionMasked();
    if (dragData != null) {
      // During a drag, a release (up or pointer up) that changed exactly the primary button drops
      // the text and ends the drag. Moves and hover moves send one enter, then an over each time.
      if ((actionMasked != 1 && actionMasked != 6) || (buttonState ^ event.getButtonState()) != 1) {
        if (actionMasked == 2 || actionMasked == 7) {
          if (needsDragEnter) {
            needsDragEnter = false;
            nativeDragTargetDragEnter(dragData.getItemAt(0).getText().toString(), x, y,
                event.getRawX(), event.getRawY(), dragOperation);
          }
          nativeDragTargetDragOver(x, y, event.getRawX(), event.getRawY(), dragOperation);
        }
      } else {
        // The primary button was released: drop the dragged text.
        nativeDragTargetDrop(dragData.getItemAt(0).getText().toString(), x, y, event.getRawX(),
            event.getRawY());
        nativeDragSourceEndedAt(x, y, event.getRawX(), event.getRawY(), dragOperation);
        nativeDragSourceSystemDragEnded();
        dragData = null;
      }
    }
    // buttonState updates only on down, up, pointer down and pointer up, so moves compare against
    // the last press or release.
    if (actionMasked == 0 || actionMasked == 1 || actionMasked == 5 || actionMasked == 6) {
      buttonState = event.getButtonState();
    }
    return handled;
  }

  /**
   * What the soft keyboard types reaches the engine through these (ImeAdapter,
   * PuffinInputConnection).
   */
  public final void imeSetComposition(String text, int newCursorPosition) {
    // The soft keyboard's text edits arrive through these four methods, each forwarding its
    // arguments to one native call.
    nativeSetComposition(text, newCursorPosition);
  }

  public final void imeCommitText(String text) {
    // Commits the text without keeping the selection.
    nativeConfirmComposition(text, false);
  }

  public final void imeDeleteSurroundingText(int before, int after) {
    nativeExtendSelectionAndDelete(before, after);
  }

  public final void imeSendKeyEvent(int action, int keyCode, int modifiers) {
    nativeSendKeyboardEvent(action, keyCode, modifiers, "", false);
  }

  /**
   * Static entry points used by PagePrintAdapter.onWrite and by the connect and close paths.
   */
  public static void cancelPrint(PuffinPage page) {
    page.nativeCancelPrintPage();
  }

  public static void startPrint(PuffinPage page, int fd, int dpi, int widthMils, int heightMils,
      int[] pageRanges) {
    page.nativeStartPrintPage(fd, dpi, widthMils, heightMils, pageRanges);
  }

  private native void nativeCancelPrintPage();

  private native void nativeConfirmComposition(String text, boolean keepSelection);

  private native void nativeCopyImageAt(int x, int y);

  private native void nativeDragSourceEndedAt(float xDip, float yDip,
      float screenXDip, float screenYDip, int operation);

  private native void nativeDragSourceSystemDragEnded();

  private native void nativeDragTargetDragEnter(String text, float xDip, float yDip,
      float screenXDip, float screenYDip, int operation);

  private native void nativeDragTargetDragOver(float xDip, float yDip,
      float screenXDip, float screenYDip, int operation);

  private native void nativeDragTargetDrop(String text, float xDip, float yDip,
      float screenXDip, float screenYDip);

  private native void nativeExtendSelectionAndDelete(int before, int after);

  /**
   * handleTouchEvent accepts a null result and reports the touch unhandled.
   */
  private native EventForwarder nativeGetEventForwarder();

  private native boolean nativeIsPageCreated();

  /**
   * Receives the dip coordinates and the changed-button mask computed in handleMouseEvent.
   */
  private native boolean nativeOnMouseEvent(long timeStampMs, int action,
      float x, float y, int pointerId, float orientation, float tilt, int changedButton,
      int buttonState, int modifiers, int toolType);

  private native boolean nativeOnMouseWheelEvent(long timeStampMs, int action,
      float x, float y, int pointerId, float orientation, float tilt, float horizontalAxisValue,
      float verticalAxisValue, int changedButton, int buttonState, int modifiers, int toolType);

  private native void nativePauseMediaCapturers();

  private native void nativeResumeMediaCapturers();

  private native void nativeSaveImageAt(int x, int y);

  /**
   * Every call in this class passes an empty domKey and suppressEvent false.
   */
  private native void nativeSendKeyboardEvent(int action, int keyCode, int modifiers,
      String domKey, boolean suppressEvent);

  private native void nativeSetComposition(String text, int newCursorPosition);

  private native void nativeSetCompositionFromExistingText(int start, int end);

  private native void nativeSetEditableSelectionOffsets(int start, int end);

  private native void nativeSetWebappId(String webappId);

  private native void nativeStartPrintPage(int fd, int dpi, int widthMils, int heightMils,
      int[] pageRanges);

  /**
   * Called by goToHistoryOffset with the offset unchanged.
   */
  private native void ni(int offset);

  private void onBrowserPageNNotifyBlockedDownloadNativeCallback(String contentDisposition) {
  }

  private void onBrowserPageSetIsFocusedInEmbeddedViewPluginNativeCallback(boolean focused) {
  }

  private void onBrowserPageSetIsVisibleInEmbeddedViewPluginNativeCallback(boolean visible) {
  }

  // Plays an external video in a fullscreen native player.
  @CalledByNative
  private void onBrowserPageStartExternalVideoInfoNativeCallback(
      int videoProvider,
      final String videoUrl,
      String pageUrl,
      String title,
      final int videoWidth,
      final int videoHeight,
      final int videoDuration,
      final String redirectUrl,
      final boolean isShareMode) {
    // Runs on the handler. The page is deactivated, then a NativePlayerView is laid out and shown
    // in a fullscreen dialog. With fillScreen the layout takes the screen size, otherwise the
    // source size, and the video is then fitted inside it keeping its aspect ratio.
    handler.post(new Runnable() {
      @Override
      public void run() {
        browserClient.sc();
        setActive(false);
        NativePlayerView view = new NativePlayerView(activity, videoUrl, videoWidth, videoHeight,
            videoDuration, isShareMode, redirectUrl, PuffinPage.this);
        nativePlayerView = view;
        (view.videoContainer = new FrameLayout(view.getContext())).setBackgroundColor(0);
        int height = view.sourceHeight;
        int width = view.sourceWidth;
        boolean fillScreen = view.fillScreen;
        int layoutWidth;
        int layoutHeight;
        if (fillScreen) {
          layoutWidth = LemonUtilities.getScreenWidth();
          layoutHeight = LemonUtilities.context.getResources().getDisplayMetrics().heightPixels;
        } else {
          layoutHeight = height;
          layoutWidth = width;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.gravity = 48;
        view.addView(view.videoContainer, params);
        // Fit the video into the layout while keeping its aspect ratio.
        float ratio = (float) width / height;
        float layoutWidthF = layoutWidth;
        float layoutHeightF = layoutHeight;
        // For example, 1920×1080 into 1080×2400: the ratio 1.78 is at least 0.45, so the height
        // becomes 1080 / 1.78 ≈ 607 and the video is 1080×607.
        if (ratio >= layoutWidthF / layoutHeightF) {
          layoutHeight = (int) (layoutWidthF / ratio);
        } else {
          layoutWidth = (int) (layoutHeightF * ratio);
        }
        view.videoWidth = layoutWidth;
        view.videoHeight = layoutHeight;
        (view.surfaceView = new SurfaceView(view.getContext())).setBackgroundColor(Color.TRANSPARENT);
        (view.surfaceHolder = view.surfaceView.getHolder()).setSizeFromLayout();
        view.surfaceHolder.addCallback(view);
        view.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        view.surfaceView.setVisibility(View.GONE);
        view.videoContainer.addView(view.surfaceView,
            new FrameLayout.LayoutParams(view.videoWidth, view.videoHeight, Gravity.CENTER));
        // The surface is centred in the container and takes the player's touches.
        view.surfaceView.setVisibility(View.VISIBLE);
        view.surfaceView.setOnTouchListener(new PlayerTouchListener(view));
        ProgressBar progressBar = view.progressBar = new ProgressBar(view.getContext());
        view.videoContainer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        (view.statusText = new TextView(view.getContext()))
            .setText(R.string.video_player_downloading);
        view.progressBar.getViewTreeObserver()
            .addOnGlobalLayoutListener(new PlayerLayoutListener(view));
        LinearLayout controlsLayout = view.controlsLayout = new LinearLayout(view.getContext());
        view.videoContainer.addView(controlsLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        view.controlsLayout.setBackgroundColor(Integer.MIN_VALUE);
        view.controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
        view.controlsLayout.setGravity(Gravity.CENTER);
        // The control bar starts hidden.
        view.controlsLayout.setVisibility(View.GONE);
        (view.playPauseButton = new ImageButton(view.getContext())).setBackgroundColor(Color.TRANSPARENT);
        view.playPauseButton.setImageResource(R.drawable.video_pause);
        view.playPauseButton.setOnClickListener(new PlayPauseClickListener(view));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        view.controlsLayout.addView(view.playPauseButton, buttonParams);
        (view.bottomBarLayout = new LinearLayout(view.getContext()))
            .setOrientation(LinearLayout.VERTICAL);
        view.overlayLayout = new FrameLayout(view.getContext());
        (view.durationText = new TextView(view.getContext())).setTextColor(Color.WHITE);
        view.durationText.setText("00:00");
        // The duration goes on the right and the position on the left.
        view.overlayLayout.addView(view.durationText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT));
        (view.currentTimeText = new TextView(view.getContext())).setTextColor(Color.WHITE);
        view.currentTimeText.setText("00:00");
        view.overlayLayout.addView(view.currentTimeText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT));
        view.bottomBarLayout.addView(view.overlayLayout);
        (view.seekBar = new SeekBar(view.getContext(), null,
            android.R.attr.progressBarStyleHorizontal))
            .setProgressDrawable(view.getContext().getResources()
                .getDrawable(R.drawable.progress_bar_loading));
        view.seekBar.setMax(100);
        view.seekBar.setOnSeekBarChangeListener(view);
        int barHeight = (int) view.getContext().getResources()
            .getDimension(R.dimen.progress_bar_height);
        int barPadding = (int) view.getContext().getResources()
            .getDimension(R.dimen.progress_bar_padding);
        view.seekBar.setPadding(0, barPadding, 0, barPadding);
        // The seek bar's height is the bar height plus padding on both sides.
        view.seekBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barPadding * 2 + barHeight));
        view.bottomBarLayout.addView(view.seekBar);
        LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekParams.weight = 1.0F;
        seekParams.gravity = Gravity.CENTER_VERTICAL;
        seekParams.rightMargin = barHeight;
        view.controlsLayout.addView(view.bottomBarLayout, seekParams);
        ImageButton fullscreenButton = view.fullscreenButton = new ImageButton(view.getContext());
        // A player that already fills the screen hides its fullscreen button.
        if (fillScreen) {
          fullscreenButton.setVisibility(View.GONE);
        }
        view.fullscreenButton.setOnClickListener(new FullscreenClickListener(view));
        view.fullscreenButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.controlsLayout.addView(view.fullscreenButton);
        NativePlayerView player = nativePlayerView;
        (player.dialog = new Dialog(player.getContext(),
            android.R.style.Theme_Black_NoTitleBar_Fullscreen)).setContentView(player);
        // The player view becomes the content of a dialog using the platform's black fullscreen,
        // no-title theme.
        player.dialog.show();
        player.dialog.setOnDismissListener(new PlayerDismissListener());
      }
    });
  }

  private void onRequestFocusNativeCallback() {
    // A focus request from the engine moves Android focus to the content view.
    contentView.requestFocus();
  }

  private native void sbcs();

  public native void a();

  public native void aa();

  public native void ab();

  public native void ac();

  public native void ad();

  public native void ad2();

  public native void ae();

  public native void ah(String text, boolean forward, boolean matchCase);

  public native void ai();

  public native boolean aj(long frameId, String type);

  public native boolean aj2(long frameId, String type);

  public native void ak(String value);

  public native void al(String value);

  public native void am(String name, String value);

  public native void au();

  public native void avct(long frameId, int targetWindowId);

  public native void b(String url);

  public native void c(int offset);

  public native void ccc();

  public native void ccsu();

  public native void cdtc();

  public native void cpm();

  public native void cufc();

  public native void e();

  public native void ec(String script, String jsObjectName);

  public native long esfiv(Rect clippingRect);

  public native void etf(long frameId);

  public native void exf();

  public native long fesmciv(Rect clippingRect);

  public native int gch();

  public native int gcw();

  /**
   * Reports the same density the page uses for every dip conversion.
   */
  public float getDeviceDensityNativeCallback() {
    return LemonUtilities.getDensity();
  }

  public native double gmsy();

  public native int gori();

  public native int gpid();

  public native int gri();

  public native double gsy();

  public native float gvpr(long frameId);

  public native double gzf();

  public native void ice(boolean proceed);

  public native boolean ii();

  public native void nativeAutofillPopupHide();

  public native void nativeAutofillPopupHighlight(String value, int id);

  public native void nativeAutofillPopupSelect(String value, int id);

  public native void nativeAutofillPopupUnhighlight();

  public native String nativeGetUserAgent();

  public native boolean nativeIsActive();

  public native void nativeRefineImage();

  public native void nativeRespondAskSavePassword(long requestId, int response);

  public native void nativeRespondAuthResult(String host, String realm, boolean accepted,
      String username, String password);

  /**
   * Receives one status per resource, as built by respondPermissions.
   */
  public native void nativeRespondPermissionsRequest(int requestId, int[] permissionStatusArray);

  public native void nativeSetSelectionAroundWord(int x, int y, int start, int end,
      boolean showHandles);

  public native void nativeTakeScreenShotForCache();

  public native void nativeTrimMemory();

  public native void nsbm(int mode);

  public native void nsdo(int rotationDegrees);

  public native void nsss(int screenWidth, int screenHeight);

  public native void nti(String text);

  public native void ntpsfmpsfiv();

  public native void nui(String name, String value, int flags);

  public final long getNativeClass() {
    return mNativeClass;
  }

  public native void oib();

  public void onBrowserPageDidBlockUrlNativeCallback(String requestPage, String requestUrl) {
  }

  @CalledByNative
  public void onBrowserPageDidFailCreateCompositorFrameSink() {
  }

  @Deprecated
  public void onBrowserPageDidSetFaviconUrlNativeCallback(String url) {
    for (PageNavigationListener listener : navigationObservers) {
      listener.onFaviconUrlChanged(url);
    }
  }

  @CalledByNative
  public void onBrowserPageDidSetIsFocusedFromServer(boolean isFocused) {
    // Only a page that gained focus counts as activated.
    if (!isFocused) {
      return;
    }
    for (PageLifecycleListener listener : lifecycleObservers) {
      listener.onPageActivated();
    }
  }

  public void onBrowserPageDidUpdateTextInputStateNativeCallback(long callback, int type,
      int itemFlags, int mode, String result, int composingFrom, int composingTo,
      int selectionFrom, int selectionTo, boolean showKeyboard) {
    // The focused text input's type and flags pick the keyboard the input view asks for.
    ImeAdapter imeAdapter = getImeAdapter();
    imeAdapter.textInputType = type;
    imeAdapter.textInputFlags = itemFlags;
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // restartInput makes the IME query the input view again, so the new type and flags take effect
    // before the keyboard is shown or hidden.
    imm.restartInput(container);
    if (showKeyboard) {
      imm.showSoftInput(container, 0);
    } else {
      imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
    }
  }

  public void onBrowserPageInputEventAckNativeCallback(long gestureId) {
  }

  public void onBrowserPageInputEventAckRecoverNativeCallback() {
  }

  public void onBrowserPageInputEventAckTimeoutNativeCallback() {
  }

  public void onBrowserPageLoadUnknownSchemeNativeCallback(String url) {
    // Relays an unknown-scheme url to each loading listener.
    for (PageLoadingListener listener : loadingObservers) {
      listener.onUnknownScheme(this, url);
    }
  }

  @CalledByNative
  public void onBrowserPageNotifyAdSponsorPageNativeCallback() {
    AdSponsorEvent event = new AdSponsorEvent();
    eventBus.post(event);
  }

  public void onBrowserPageSetTooltipTextNativeCallback(String tooltipText) {
  }

  public void onBrowserPageUpdateProgressNativeCallback(int progress) {
    for (PageLoadingListener listener : loadingObservers) {
      listener.onProgressUpdated(this, progress);
    }
  }

  public void onNeedUpdateNativeCallback() {
  }

  @Override
  public final void onConnectionStateChanged(int state) {
  }

  public native void pad(long frameId);

  public native void pcld(long frameId);

  public native long pcrd(OutputStream os);

  public native void pfsv();

  public native void prp(long frameId, int[] xs, int[] ys, float scale, int flags);

  public native void r(int width, int height);

  public native void rdp(String name, String value);

  public native void rfsv();

  public native void rnh(int currentHistoryIndex, String[] titles, String[] urls);

  public native void s(boolean isVisible);

  public native void scc(int color);

  public native void sdjsd(boolean disabled);

  public native void sdtc(double value);

  public native void sl();

  public native void sla(String url);

  public native void stt(boolean enabled);

  public native void stzf(float scale);

  public native void svpr(long frameId, float ratio);

  public native void szf(double zoomFactor);

  public native boolean t();

  public native void tvps(long frameId);

  public native boolean u();

  public native void uf(boolean success, String fileName);

  public native void ufs(boolean success, String fileName, InputStream inputStream,
      long fileSize);

  public native void v(String bypassList, boolean downloadAttachments, String downloadPath);

  /**
   * Also true before the native page exists, because mNativeClass starts at 0; isAlive differs in
   * that case.
   */
  public final boolean isNativeDestroyed() {
    return mNativeClass == 0L;
  }

  /**
   * False only for a page whose native page was asked for and is gone; a page the engine has not
   * created yet is alive.
   */
  public final boolean isAlive() {
    return !nativeStarted || mNativeClass != 0L;
  }

  public native void w(int[] selectedIndices);

  /**
   * Bridges one autofill popup to the engine. It is made lazily by the show callback and discarded
   * when the popup is hidden.
   */
  public final class AutofillController implements AutofillDelegate {
    public AutofillSuggestion[] suggestions;
    public final PuffinPage page = PuffinPage.this;
    public final ViewAndroidDelegate viewDelegate;
    public final AutofillPopup popup;
    public View anchorView;

    public AutofillController() {
      viewDelegate = new ViewAndroidDelegate(container);
      Activity activity = PuffinPage.this.activity;
      // Without an activity, popup stays null and anchorView stays unset; AutofillPopupDismisser is
      // posted to hide the popup on the engine.
      if (activity == null) {
        popup = null;
        new Handler().post(new AutofillPopupDismisser(this));
      } else {
        anchorView = viewDelegate.acquireView();
        popup = new AutofillPopup(activity, anchorView, this);
      }
    }

    // The picked suggestion goes back to the engine with its label and id.
    @Override
    public void suggestionSelected(int listIndex) {
      // listIndex must index the suggestions stored by the most recent show callback.
      AutofillSuggestion suggestion = suggestions[listIndex];
      nativeAutofillPopupSelect(suggestion.mLabel, suggestion.mSuggestionId);
    }

    // A closed popup is hidden on the engine and its anchor view released.
    @Override
    public void dismissed() {
      new AutofillPopupDismisser(this).run();
    }
  }

  /**
   * Only the task of the newest navigation can clear the flag; after two quick navigations the
   * counter is 2, so the first task does nothing.
   */
  public final class NavigationTimeoutTask implements Runnable {
    public final int navigationId;

    public NavigationTimeoutTask(int navigationId) {
      this.navigationId = navigationId;
    }

    @Override
    public void run() {
      if (navigationCounter == navigationId && navigationPending) {
        navigationPending = false;
      }
    }
  }

  /**
   * Carries the request id and page to the save-password dialog builder.
   */
  public static final class PasswordSaveRequest {
    public final PuffinPage page;
    public final long requestId;

    public PasswordSaveRequest(long requestId, PuffinPage page) {
      this.page = page;
      this.requestId = requestId;
    }
  }

  /**
   * onLayout stores the resolution and media size and reports an unknown page count. onWrite
   * converts the requested ranges and starts the engine print into the file descriptor;
   * onPrintPageDoneNativeCallback finishes the write later.
   */
  public final class PagePrintAdapter extends PrintDocumentAdapter {
    public String jobName;
    public int dpi;
    public PrintAttributes.MediaSize mediaSize;
    public PageRange[] pageRanges;
    public PrintDocumentAdapter.WriteResultCallback writeCallback;
    public boolean printing = false;
    public boolean cancelled = false;

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
        CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback,
        Bundle extras) {
      if (cancelled) {
        callback.onLayoutCancelled();
        return;
      }
      dpi = newAttributes.getResolution().getHorizontalDpi();
      mediaSize = newAttributes.getMediaSize();
      callback.onLayoutFinished(
          new PrintDocumentInfo.Builder(jobName).setContentType(0).setPageCount(-1).build(), true);
    }

    @Override
    public void onWrite(PageRange[] ranges, ParcelFileDescriptor destination,
        CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
      if (cancelled) {
        callback.onWriteCancelled();
        return;
      }
      if (ranges != null && ranges.length != 0) {
        int[] rangeArray;
        // ALL_PAGES becomes an empty array; other ranges are flattened, so 0–1 and 4–4 give {0, 1,
        // 4, 4}.
        if (ranges.length == 1 && ranges[0].equals(PageRange.ALL_PAGES)) {
          rangeArray = new int[0];
        } else {
          // Start and end of each range, in pairs.
          rangeArray = new int[ranges.length * 2];
          for (int i = 0; i < ranges.length; i++) {
            int index = i * 2;
            rangeArray[index] = ranges[i].getStart();
            rangeArray[index + 1] = ranges[i].getEnd();
          }
        }
        pageRanges = ranges;
        writeCallback = callback;
        startPrint(PuffinPage.this, destination.getFd(), dpi, mediaSize.getWidthMils(),
            mediaSize.getHeightMils(), rangeArray);
        return;
      }
      // A null or empty range list fails the write at once.
      callback.onWriteFailed(null);
    }

    @Override
    public void onFinish() {
      // Clearing printing lets the next print request start a job.
      printing = false;
    }
  }

  /**
   * Snapshot of the focused selection taken from context menu data. It decides the selection
   * popup's buttons and position.
   */
  public static final class EditState {
    public int editStateFlags;
    public String selectedText;
    public Rect selectionBounds;

    @Override
    public String toString() {
      return String.format("editStateFlags=%d text=%s", Integer.valueOf(editStateFlags),
          selectedText);
    }
  }

  /**
   * Handles the callbacks from BrowserClient.
   */
  public interface PageHost {
  }

  /**
   * Notified for each download prompt, with the engine's fields passed as given.
   */
  public interface DownloadPromptListener {
    void onDownloadPrompt(PuffinPage page, String url, String mimeType, String suggestedFileName,
        String userAgent, String referrer, String cookie, long contentLength, String downloadId,
        int downloadOption);
  }

  /**
   * Watches for page scrolls.
   */
  public interface ScrollListener {

    /** Called when the web page stops scrolling. */
    void onScrollEnd();

    /** Called when the web page is beginning to scroll. */
    void onScrollStart();

    /** Called when a scroll up at the top boundary is not handled by the page. */
    void onScrollUpNotHandled(boolean isHit);
  }

  /**
   * Watches for find in page results.
   */
  public interface FindInPageListener {

    /** Called when the in-page match count is reported. */
    void onFindMatchCount();

    /** Called when the in-page match selection is reported. */
    void onFindSelection();
  }

  /**
   * For enter and exit, the page calls these before changing its fullscreen flag.
   */
  public interface FullscreenListener {
    void onFullscreenExit();

    void onPageFullscreen(PuffinPage page);

    void onFullscreenEnter(int mode);
  }

  /**
   * Handles dialogs (alert, prompt, etc) triggered from the web page.
   */
  public interface DialogHost {
  }

  /**
   * onUrlChanged also comes from loadUrl, before the page stores the new url.
   */
  public interface PageNavigationListener {

    void onNewNavigation(PuffinPage page, String url, boolean replace);

    void onUrlChanged(PuffinPage page, String url);

    void onNavigationHistoryUpdated(NavigationHistoryInfo info);

    void onIconLinksSet(IconLink[] icons);

    @Deprecated
    void onFaviconUrlChanged(String url);

    void onTitleChanged(PuffinPage page, String title);
  }

  /**
   * Loading state, unknown-scheme urls and progress go to these listeners with the page that
   * raised them.
   */
  public interface PageLoadingListener {

    void onLoadingStateChanged(PuffinPage page, boolean isLoading);

    void onUnknownScheme(PuffinPage page, String url);

    void onProgressUpdated(PuffinPage page, int progress);
  }

  /**
   * Watches the lifecycle of a PuffinPage.
   */
  public interface PageLifecycleListener {

    /** Called when the page has been closed. */
    void onPageClosed();

    /** Called when the page has been deactivated. */
    void onPageDeactivated();

    /** Called to open the given url in a new tab. */
    void onOpenInNewTab(String url);

    /** Called when the page has been activated. */
    void onPageActivated();
  }

  /**
   * Ordinals are the engine's indexes: 0 Any, 1 Landscape, 2 Portrait.
   */
  public enum TheaterOrientation {
    Any,
    Landscape,
    Portrait
  }

  /**
   * Construction values for a page; isNormal picks tabType 0, otherwise 2.
   */
  public static final class Params {
    public final Activity activity;
    public final BrowserDelegate delegate;
    public final int processId;
    public final boolean isNormal;
    public final boolean isPrivate;

    public Params(Activity activity, BrowserDelegate delegate, int processId, boolean isNormal,
        boolean isPrivate) {
      this.activity = activity;
      this.delegate = delegate;
      this.processId = processId;
      this.isNormal = isNormal;
      this.isPrivate = isPrivate;
    }
  }
}
