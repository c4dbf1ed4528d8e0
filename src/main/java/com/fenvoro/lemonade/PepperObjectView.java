/*
 * Connects a native plugin instance to an Android view: annotated and callback-named private
 * methods react to size, visibility, fullscreen, file-chooser, camera and microphone requests,
 * while public methods pass frames, upload data and cancellations back through the native methods.
 * The constructor picks a camera index, binds to PuffinPage.currentPage and its host, and
 * registers on that page's event bus for camera switch, flip and text-control events. Camera work
 * goes through the nested CameraPreview, which opens the device once its surface exists and on
 * release calls onCameraStopped, which may reopen a pending camera choice. Page fullscreen
 * observers are notified 500 ms after visibility or lifetime changes.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.singletab.SingleTabController;

import java.io.IOException;
import java.io.InputStream;

import org.chromium.base.annotations.CalledByNative;

import unnamed.CameraButtonsEvent;
import unnamed.CameraSwitchEvent;
import unnamed.DialogFactory;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.FlashVisibleEvent;
import unnamed.FlipEvent;
import unnamed.PluginView;
import unnamed.TextSanitizer;
import unnamed.ViewEvent;

public class PepperObjectView
  extends PluginView
{
  /**
   * Static, so one instance's choice carries over to later ones: the constructor replaces it only
   * when it finds a front camera, and falls back to 0 only while it is still -1.
   */
  public static int cameraIndex = -1;
  public static int logLevel;
  public int contentWidth;
  public int contentHeight;
  public int textControlHeight;
  private long mNativeClass;
  public Bitmap extVideoUIBitmap;
  /**
   * Multiplier from text-control rect coordinates to layout pixels; at 1.0 the margins equal the
   * reported rect.
   */
  public final float scale = 1.0F;
  public CameraPreview cameraPreview = null;
  public final Handler handler = new Handler();
  public EditText dummyTextControl = null;
  /**
   * Set when the camera index changes while a preview runs; onCameraStopped clears it and enables
   * the camera again so the new index gets opened.
   */
  public boolean cameraRestartPending = false;
  public String audioMicName = "";
  public String cameraName = "";
  public PuffinPage page = null;
  public boolean cameraAllowed = true;
  public boolean micAllowed = true;
  /**
   * Records that didSetInActive turned a running camera off, so only a camera stopped that way is
   * turned back on later.
   */
  public boolean cameraPausedByInactive = false;
  /**
   * Stays at (-1, -1) until setTextControlRectNativeCallback reports a rect.
   */
  public final Point textControlOrigin = new Point(-1, -1);
  public PuffinPage.PageHost pageCallback;
  public EventDispatcher eventBus;
  
  public PepperObjectView(Context context)
  {
    super(context);
    new Paint();
    new Matrix();
    new Rect();
    new Rect();
    Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
    int n = getNumberOfCameras();
    // Prefer the front-facing camera.
    for (int i = 0; i < n; i++)
    {
      // A failed info lookup is swallowed so one bad camera index does not end the search.
      try
      {
        Camera.getCameraInfo(i, localCameraInfo);
        if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
          cameraIndex = i;
          break;
        }
      }
      catch (Exception localException) {}
    }
    // With no front camera and no earlier choice the first camera is used, e.g. a device with only
    // back camera 0 gets index 0.
    if (-1 == cameraIndex) {
      cameraIndex = 0;
    }
    // Without a current page the view gets no host or event bus and no events, yet later callbacks
    // that use page or eventBus expect them to be set.
    if (page == null)
    {
      PuffinPage localPuffinPage = PuffinPage.currentPage;
      page = localPuffinPage;
      if (localPuffinPage != null)
      {
        pageCallback = localPuffinPage.host;
        // Queues the delayed fullscreen-observer notification for the page just bound.
        schedulePageUpdate();
        eventBus = EventDispatcher.getInstance(page.activity);
        // Registration lets the @EventSubscriber methods receive events; willDeleteNativeCallback
        // undoes it.
        eventBus.register(this);
      }
    }
  }
  
  @CalledByNative
  private void cancelCompositionText() {}
  
  public static PepperObjectView createNativeCallback()
  {
    // Built on LemonUtilities.context rather than an activity context.
    return new PepperObjectView(LemonUtilities.context);
  }
  
  private void didEnterTheaterModeNativeCallback() {}
  
  private void didExitTheaterModeNativeCallback() {}
  
  private void didSetErrorNativeCallback(int error)
  {
    BitmapFactory.decodeResource(getResources(), R.drawable.flashplayer);
    invalidate();
  }
  
  @CalledByNative
  private void didSetInActive(boolean paramBoolean)
  {
    // A true argument restores the camera only if this method paused it; false turns off a camera
    // that has a preview and marks it for restoring.
    if (paramBoolean)
    {
      if (cameraPausedByInactive)
      {
        setVideoCameraEnabled(true);
        cameraPausedByInactive = false;
      }
    }
    else if (cameraPreview != null)
    {
      setVideoCameraEnabled(false);
      cameraPausedByInactive = true;
    }
  }
  
  private void didSetVisibleNativeCallback(boolean visible)
  {
    if (visible) {
      setVisibility(View.VISIBLE);
    } else {
      // GONE also removes the view from layout, unlike INVISIBLE.
      setVisibility(View.GONE);
    }
    // Observers learn of the visibility change 500 ms later.
    schedulePageUpdate();
  }
  
  @CalledByNative
  private Bitmap getExtVideoUIBitmap()
  {
    // Null until prepareExtVideoUIBitmap has run once.
    return extVideoUIBitmap;
  }
  
  private native void au();
  
  private native boolean clc(int paramInt1, int paramInt2);
  
  private native long goi();
  
  private native boolean isiv();
  
  private native void orcr(boolean paramBoolean);
  
  private native void sais();
  
  private native void sb(boolean paramBoolean);
  
  private native void siv(boolean paramBoolean);
  
  private native void uf(boolean success, String filename);
  
  private native void ufs(boolean success, String filename, InputStream inputStream, long fileSize);
  
  private native void uvcf(byte[] data, int width, int height, int orientation, boolean flipped);
  
  private void needUpdateNativeCallback()
  {
    invalidate();
  }
  
  private void onFileStreamCompleteNativeCallback(final boolean success)
  {
    // Posted to the handler created with this view, so the page callbacks run on that thread;
    // success confirms the upload, failure reports it with code -1.
    handler.post(new Runnable()
    {
      @Override
      public final void run()
      {
        if (success)
        {
          page.onFileUploadConfirmedNativeCallback();
          return;
        }
        page.showUploadFailedNativeCallback(-1, "");
      }
    });
  }
  
  private void onFileStreamUpdateProgressNativeCallback(int progress)
  {
    // Progress goes to the page at once on the calling thread, unlike completion, which is posted.
    page.onFileStreamAckSendDataNativeCallback(progress);
  }
  
  private void onPepperSetAudioMicEnabledNativeCallback(boolean enabled, String deviceName)
  {
    // Reports only when the mic turns on under a new name, so repeated enables of the same device
    // are reported once; the raw name is stored, the sanitized one is sent.
    if ((enabled) && (!audioMicName.equals(deviceName)))
    {
      audioMicName = deviceName;
      deviceName = TextSanitizer.sanitize(deviceName, " _");
      BrowserClient localBrowserClient = BrowserClient.instance;
      if (localBrowserClient != null) {
        // Nothing is reported when no BrowserClient instance exists, yet audioMicName is already
        // updated.
        localBrowserClient.wsl("flash_mic", deviceName);
      }
    }
  }
  
  private void onPepperSetVideoCameraEnabledNativeCallback(boolean enabled, String deviceName)
  {
    // Academy builds never record or report camera names.
    if (LemonUtilities.isAcademy()) {
      return;
    }
    // Same rule as for the mic: only a newly enabled camera name is reported, under
    // "flash_camera".
    if ((enabled) && (!cameraName.equals(deviceName)))
    {
      cameraName = deviceName;
      deviceName = TextSanitizer.sanitize(deviceName, " _");
      BrowserClient localBrowserClient = BrowserClient.instance;
      if (localBrowserClient != null) {
        localBrowserClient.wsl("flash_camera", deviceName);
      }
    }
  }
  
  @CalledByNative
  private void onVisibleBigFlashNativeCallback()
  {
    // Uses PuffinPage.currentPage rather than this view's page, so the event goes to whichever
    // page is current.
    EventDispatcher.getInstance(PuffinPage.currentPage.activity).post(new FlashVisibleEvent());
  }
  
  @CalledByNative
  private void prepareExtVideoUIBitmap()
  {
    // Built once and cached; later calls return at once.
    if (extVideoUIBitmap == null)
    {
      View localView = LayoutInflater.from(getContext()).inflate(R.layout.external_video_icon_view, null);
      // Measured at exactly 224x160, so the bitmap always has that size.
      localView.measure(View.MeasureSpec.makeMeasureSpec(224, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
      localView.layout(0, 0, localView.getMeasuredWidth(), localView.getMeasuredHeight());
      // ARGB_8888 takes 4 bytes per pixel, so 224 x 160 x 4 = 143360 bytes.
      extVideoUIBitmap = Bitmap.createBitmap(localView.getMeasuredWidth(), localView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(extVideoUIBitmap);
      localView.draw(localCanvas);
    }
  }
  
  private void setContentFormatNativeCallback(int width, int height, boolean paramBoolean1, boolean paramBoolean2)
  {
    // The two flags are ignored; the stored size later picks the fullscreen orientation.
    contentWidth = width;
    contentHeight = height;
  }
  
  private void setTextControlRectNativeCallback(int left, int top, int right, int bottom)
  {
    // Stored even with no text control yet, so setDummyTextControl can place a later one.
    textControlOrigin.set(left, top);
    textControlHeight = (bottom - top);
    if (dummyTextControl != null)
    {
      float f = scale;
      // Width is fixed at 50; height is the rect height plus 10, e.g. top 100 and bottom 130 give
      // 30, so 40 px.
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(50, (int)(textControlHeight * f) + 10);
      localLayoutParams.leftMargin = (int)(textControlOrigin.x * f);
      localLayoutParams.topMargin = (int)(textControlOrigin.y * f);
      localLayoutParams.gravity = 51;
      dummyTextControl.setLayoutParams(localLayoutParams);
    }
  }
  
  /**
   * Enabling asks for the CAMERA permission and builds the preview only in the callback;
   * disabling, TV, or an enable made while cameraAllowed is false tears the preview down instead.
   * A denial sets cameraAllowed false, so the next enable only resets it to true, and the one
   * after asks again.
   */
  @CalledByNative
  private void setVideoCameraEnabled(boolean enabled)
  {
    if (LemonUtilities.isAcademy()) {
      return;
    }
    if (getNumberOfCameras() == 0) {
      return;
    }
    if ((!LemonUtilities.isTv()) && (!LemonUtilities.isAcademy()) && (enabled) && (cameraAllowed))
    {
      PermissionHelper.requestPermissions(page.activity, new String[] { "android.permission.CAMERA" }, new PermissionHelper.PermissionResultCallback()
      {
        @Override
        public final void onResult(int[] grantResults)
        {
          if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // The preview adds its surface to the page container; cameraPreview itself is set only
            // after openCamera succeeds.
            new CameraPreview(PepperObjectView.this, PepperObjectView.cameraIndex);
          } else {
            cameraAllowed = false;
          }
        }
      });
      return;
    }
    cameraAllowed = true;
    // Copied first because releaseCamera, through onCameraStopped, can set cameraPreview to null
    // before the surface is detached.
    CameraPreview localCameraPreview = cameraPreview;
    if (localCameraPreview != null)
    {
      localCameraPreview.releaseCamera();
      // The callback is removed before the view leaves the container, so the removal does not call
      // back into this preview.
      localCameraPreview.surfaceHolder.removeCallback(localCameraPreview);
      localCameraPreview.surfaceHolder = null;
      localCameraPreview.owner.page.container.removeView(localCameraPreview.surfaceView);
      localCameraPreview.surfaceView = null;
    }
  }
  
  @CalledByNative
  private void setAudioMicEnabled(boolean enabled)
  {
    // Same permission pattern as the camera: a grant starts capture, a denial sets micAllowed
    // false, and disabling, TV, or a call after a denial goes to openPage with "audioMic" and
    // resets the flag.
    if ((!LemonUtilities.isTv()) && (enabled) && (micAllowed))
    {
      PermissionHelper.requestPermissions(page.activity, new String[] { "android.permission.RECORD_AUDIO" }, new PermissionHelper.PermissionResultCallback()
      {
        @Override
        public final void onResult(int[] grantResults)
        {
          if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
          {
            // Assumes pageCallback is a SingleTabController; any other PageHost would throw
            // ClassCastException.
            if (pageCallback != null) {
              ((SingleTabController)pageCallback).activity.getWindowHelper().postFocusTag(true, page, "audioMic");
            }
            startMicCapture();
          }
          else
          {
            micAllowed = false;
          }
        }
      });
      return;
    }
    micAllowed = true;
    if (pageCallback != null) {
      ((SingleTabController)pageCallback).openPage(page, "audioMic");
    }
  }
  
  private void showFileChooserNativeCallback(boolean multiple, String acceptTypes)
  {
    String[] extensions = acceptTypes.split(",");
    String filters = "";
    // Turn the accepted extensions into a list of "type/*" filters.
    for (int i = 0; i < extensions.length; i++)
    {
      int dot = extensions[i].indexOf(".");
      String extension = extensions[i].substring(dot + 1).toLowerCase();
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      if (mimeType != null)
      {
        String type = mimeType.substring(0, mimeType.indexOf("/"));
        if ((!filters.contains(type)) && (type != null))
        {
          if (filters.length() != 0) {
            filters = filters.concat(",");
          }
          filters = filters + type + "/*";
        }
      }
    }
    PuffinPage localPuffinPage = page;
    localPuffinPage.pepperView = this;
    // Without a dialog host no chooser opens, so neither an upload nor a cancel comes back through
    // here.
    PuffinPage.DialogHost localDialogHost = localPuffinPage.dialogHost;
    if (localDialogHost != null) {
      localPuffinPage.showDialog(((DialogFactory)localDialogHost).createFileChooserDialog(localPuffinPage, filters, multiple));
    }
  }
  
  private void showKeyboardNativeCallback(int paramInt) {}
  
  private void willDeleteNativeCallback()
  {
    // Unregisters first so bus events stop before the view is detached.
    if (eventBus != null) {
      eventBus.unregister(this);
    }
    ViewGroup localViewGroup = (ViewGroup)getParent();
    if (localViewGroup != null) {
      localViewGroup.removeView(this);
    }
    // Scheduled while page is still set, since the task copies it; clearing page afterwards makes
    // later schedule calls do nothing.
    schedulePageUpdate();
    page = null;
  }
  
  private void willEnterFullscreenNativeCallback()
  {
    // Wider content goes sensor landscape; equal sizes stay sensor portrait.
    if (!LemonUtilities.isDesktop())
    {
      int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
      if (contentWidth > contentHeight) {
        orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
      }
      // Applied to the current page's activity, not necessarily this view's page.
      PuffinPage.currentPage.activity.setRequestedOrientation(orientation);
    }
  }
  
  public final void schedulePageUpdate()
  {
    if (page == null) {
      return;
    }
    // The task holds the page given now, so a later page = null does not cancel a notification
    // already queued.
    handler.postDelayed(new PageUpdateTask(page), 500L);
  }
  
  /**
   * Runs after each real camera release: hides the camera buttons, clears cameraPreview and opens
   * the "camera" page on the host.
   */
  public final void onCameraStopped()
  {
    eventBus.post(new CameraButtonsEvent(false));
    cameraPreview = null;
    if (pageCallback != null) {
      ((SingleTabController)pageCallback).openPage(page, "camera");
    }
    if (cameraRestartPending)
    {
      cameraRestartPending = false;
      // Re-enabling goes through the permission request again and opens the cameraIndex set by
      // setVideoCameraId.
      setVideoCameraEnabled(true);
    }
  }
  
  @EventSubscriber
  public void onEvent(CameraSwitchEvent event)
  {
    // Cycles through the cameras, e.g. with 2 cameras index 1 becomes (1 + 1) % 2 = 0.
    setVideoCameraId((cameraIndex + 1) % getNumberOfCameras());
  }
  
  @Override
  public final boolean onTouchEvent(MotionEvent event)
  {
    event.getAction();
    return super.onTouchEvent(event);
  }
  
  public final void pushVideoFrame(byte[] data, int width, int height, int orientation, boolean flipped)
  {
    uvcf(data, width, height, orientation, flipped);
  }
  
  public void setDummyTextControl(EditText textControl)
  {
    float f = this.scale;
    // Same layout as setTextControlRectNativeCallback; before any rect arrives the margins are -1
    // and the height 0 + 10 = 10 px.
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(50, (int)(textControlHeight * f) + 10);
    localLayoutParams.leftMargin = (int)(textControlOrigin.x * f);
    localLayoutParams.topMargin = (int)(textControlOrigin.y * f);
    localLayoutParams.gravity = 51;
    addView(textControl, localLayoutParams);
    dummyTextControl = textControl;
  }
  
  public final void setUploadState(String filename, boolean success)
  {
    uf(success, filename);
  }
  
  public void setVideoCameraId(int index)
  {
    // Choosing the current index changes nothing.
    if (cameraIndex == index) {
      return;
    }
    cameraIndex = index;
    // With no preview running the new index just waits for the next enable; a running one is
    // stopped and onCameraStopped reopens it.
    if (cameraPreview != null)
    {
      cameraRestartPending = true;
      setVideoCameraEnabled(false);
    }
  }
  
  public final void onFileChooserCancelled()
  {
    au();
  }
  
  public final void startMicCapture()
  {
    sais();
  }
  
  public final void streamFileData(boolean success, String filename, InputStream inputStream, long fileSize)
  {
    ufs(success, filename, inputStream, fileSize);
  }
  
  @EventSubscriber
  public void onEvent(FlipEvent event)
  {
    // Toggles the flip only while a camera is open; releaseCamera resets it to false.
    if ((cameraPreview != null) && (cameraPreview.camera != null)) {
      cameraPreview.previewFlipped ^= true;
    }
  }
  
  @EventSubscriber
  public void onEvent(ViewEvent event)
  {
    // The event hands over the text control to place at the engine's caret rect.
    setDummyTextControl(event.textControl);
  }
  
  public long getNativeClass()
  {
    return mNativeClass;
  }
  
  public int getNumberOfCameras()
  {
    // Read from the device on every call; 0 makes setVideoCameraEnabled return early.
    return Camera.getNumberOfCameras();
  }
  
  @Override
  public long getObjectId()
  {
    return goi();
  }
  
  /**
   * Drives one camera on a 1x1 SurfaceView in the page content view. Preview frames go to the
   * owner through CameraFrameHandler.
   */
  public final class CameraPreview
    implements SurfaceHolder.Callback
  {
    public Camera camera = null;
    public int cameraId = 0;
    public PepperObjectView owner = null;
    /**
     * Byte size of one YV12 frame buffer, computed in openCamera.
     */
    public int bufferSize = 0;
    public SurfaceView surfaceView = null;
    public SurfaceHolder surfaceHolder = null;
    public boolean previewing = false;
    public int frameCount = 0;
    /**
     * Both stay -1 until getDisplayOrientation first runs.
     */
    public int lastRotation = -1;
    public int lastOrientation = -1;
    public boolean previewFlipped = false;
    public final Handler handler;
    /**
     * Posted 2 s after each successful preview start and removed by releaseCamera.
     */
    public final Runnable restartPreviewTask;
    
    public CameraPreview(PepperObjectView view, int cameraId)
    {
      owner = view;
      handler = new Handler();
      // Reopening ends in surfaceChanged, which posts this task again, so a working preview is
      // restarted about every 2 seconds until it is released.
      restartPreviewTask = new Runnable()
      {
        @Override
        public final void run()
        {
          releaseCamera();
          openCamera();
          // Reopening alone shows no frames: the preview is started again on the same surface.
          surfaceChanged(surfaceHolder, 0, 0, 0);
        }
      };
      int j = Camera.getNumberOfCameras();
      Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
      for (int i = 0; i < j; i++)
      {
        try
        {
          Camera.getCameraInfo(i, localCameraInfo);
        }
        catch (Exception localException) {}
      }
      this.cameraId = cameraId;
      // Requires the outer view's page to be set; the surface goes into that page's container.
      ViewGroup localViewGroup = PepperObjectView.this.page.container;
      surfaceView = new SurfaceView(owner.getContext());
      surfaceHolder = surfaceView.getHolder();
      // The camera is not opened here: surfaceCreated calls openCamera once the surface exists.
      surfaceHolder.addCallback(this);
      // Older platform versions need push buffers for a camera preview surface.
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
      surfaceView.setVisibility(View.GONE);
      surfaceView.setAlpha(1.0F);
      // A 1x1 view gives the camera a live surface while covering almost no screen.
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(1, 1);
      localLayoutParams.leftMargin = 0;
      localLayoutParams.topMargin = 0;
      localLayoutParams.gravity = 51;
      localViewGroup.addView(surfaceView, localLayoutParams);
      surfaceView.setVisibility(View.VISIBLE);
    }
    
    // Degrees the camera image must be rotated to match the current display rotation.
    public static int getDisplayOrientation(CameraPreview preview)
    {
      // E.g. a front camera at 270 with display rotation 90 gives (270 + 90) % 360 = 0; a back
      // camera at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
      Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(preview.cameraId, localCameraInfo);
      int rotation = ((WindowManager)preview.owner.getContext().getSystemService("window")).getDefaultDisplay().getRotation();
      int degrees;
      if (rotation == Surface.ROTATION_90) {
        degrees = 90;
      } else if (rotation == Surface.ROTATION_180) {
        degrees = 180;
      } else if (rotation == Surface.ROTATION_270) {
        degrees = 270;
      } else {
        degrees = 0;
      }
      int result;
      if (localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        result = (localCameraInfo.orientation + degrees) % 360;
      } else {
        result = (localCameraInfo.orientation - degrees + 360) % 360;
      }
      if ((preview.lastRotation != rotation) || (preview.lastOrientation != localCameraInfo.orientation))
      {
        preview.lastRotation = rotation;
        preview.lastOrientation = localCameraInfo.orientation;
      }
      return result;
    }
    
    public final void openCamera()
    {
      int opened = 0;
      // openCamera and releaseCamera both lock this preview, so the camera field changes under one
      // lock; the owner is told only after the lock is left.
      synchronized (this)
      {
        if (camera == null)
        {
          PackageManager localPackageManager = owner.getContext().getPackageManager();
          // Opening is tried only if the device reports a back or front camera feature.
          if ((localPackageManager.hasSystemFeature("android.hardware.camera")) || (localPackageManager.hasSystemFeature("android.hardware.camera.front")))
          {
            Camera localCamera;
            try
            {
              localCamera = Camera.open(cameraId);
              camera = localCamera;
            }
            catch (Exception localException)
            {
              localException.getMessage();
              // An open failure leaves camera null and opened 0, so the owner is not told and the
              // camera buttons stay hidden.
              return;
            }
            if (localCamera != null)
            {
              Camera.Parameters localParameters = localCamera.getParameters();
              localParameters.getPreviewFormat();
              for (Integer localInteger : localParameters.getSupportedPreviewFormats()) {}
              localParameters.getPreferredPreviewSizeForVideo();
              // Pick the supported preview size closest to 640x480.
              int bestDistance = -1;
              // These defaults apply only if the size list yields nothing.
              int height = 480;
              int width = 640;
              for (Camera.Size localSize : localParameters.getSupportedPreviewSizes())
              {
                // The first size is always taken and ties keep the earlier one; e.g. 352x288
                // scores 288 + 192 = 480 and beats 1280x720 at 640 + 240 = 880.
                int distance = Math.abs(localSize.width - 640) + Math.abs(localSize.height - 480);
                if ((bestDistance != -1) && (distance >= bestDistance)) {
                  continue;
                }
                width = localSize.width;
                height = localSize.height;
                bestDistance = distance;
              }
              for (int[] arrayOfInt : localParameters.getSupportedPreviewFpsRange()) {}
              localParameters.setPreviewFormat(ImageFormat.YV12);
              localParameters.setPreviewSize(width, height);
              camera.setParameters(localParameters);
              camera.getParameters().getPreviewFormat();
              camera.setErrorCallback(new CameraErrorHandler(this));
              // YV12 frame: 16-aligned luma stride plus two half-size chroma planes.
              bufferSize = ((width / 2 + 15 & 0xFFFFFFF0) * height / 2 * 2 + (width + 15 & 0xFFFFFFF0) * height);
              // With setPreviewCallbackWithBuffer frames only arrive in queued buffers, so three
              // are queued to keep capture going while a frame is handled.
              camera.addCallbackBuffer(new byte[bufferSize]);
              camera.addCallbackBuffer(new byte[bufferSize]);
              camera.addCallbackBuffer(new byte[bufferSize]);
              camera.setPreviewCallbackWithBuffer(new CameraFrameHandler(this, owner));
              opened = 1;
            }
          }
        }
      }
      if (opened != 0)
      {
        PepperObjectView localPepperObjectView = owner;
        // cameraPreview is set only after a successful open, so the owner never points at an
        // unopened preview.
        localPepperObjectView.cameraPreview = this;
        PuffinPage.PageHost localPageHost = localPepperObjectView.pageCallback;
        if (localPageHost != null) {
          ((SingleTabController)localPageHost).activity.getWindowHelper().postFocusTag(true, localPepperObjectView.page, "camera");
        }
        localPepperObjectView.eventBus.post(new CameraButtonsEvent(true));
      }
    }
    
    public final void releaseCamera()
    {
      int released = 0;
      synchronized (this)
      {
        if (camera != null)
        {
          // A running preview is stopped before the camera is released.
          if ((camera != null) && (previewing))
          {
            camera.stopPreview();
            previewing = false;
          }
          camera.release();
          camera = null;
          frameCount = 0;
          previewFlipped = false;
          // Cancels any pending restart so a released camera is not reopened by the timer.
          handler.removeCallbacks(restartPreviewTask);
          released = 1;
        }
      }
      if (released != 0) {
        // Called outside the lock because onCameraStopped may enable the camera again.
        owner.onCameraStopped();
      }
    }
    
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
      // Ignored with no open camera, e.g. after a failed open or after release.
      if (camera == null) {
        return;
      }
      // Any running preview is stopped before the display target changes. If setup fails, the
      // camera is released through releaseCamera, which tells the owner, and left null.
      if ((camera != null) && (previewing))
      {
        camera.stopPreview();
        previewing = false;
      }
      if ((camera != null) && (!previewing))
      {
        try
        {
          camera.setPreviewDisplay(surfaceHolder);
        }
        catch (IOException localIOException)
        {
          localIOException.getMessage();
          releaseCamera();
          return;
        }
        try
        {
          camera.startPreview();
        }
        catch (Exception localException)
        {
          localException.getMessage();
          releaseCamera();
          return;
        }
        // Starts the 2 s restart timer after each successful start.
        handler.postDelayed(restartPreviewTask, 2000L);
        previewing = true;
      }
    }
    
    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
      // Surface lifetime drives the camera: created opens it, destroyed releases it.
      openCamera();
    }
    
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
      releaseCamera();
    }
  }
}
