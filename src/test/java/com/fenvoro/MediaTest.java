/*
 * Robolectric tests that drive the app's media and plugin code through the callbacks the engine
 * would call, mostly by reflection through call, and check the Android side effects: media
 * session, notifications, services, dialogs, audio focus, camera previews and uploads. Two shadows
 * replace the engine-bound methods of BrowserClient and PepperObjectView so that each one only
 * appends a line to the shared calls list, which tests read to see what reached the engine. start
 * relaunches the app for every test with its singletons cleared. PickedFiles and CameraWatcher
 * stand in for a picked document and an event listener, and startedPreview and pluginAsksForFile
 * replay steps that several tests share.
 */
package com.fenvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenvoro.app.AppLifecycleManager;
import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.MediaControlsPainter;
import com.fenvoro.lemonade.NativePlayerView;
import com.fenvoro.lemonade.PepperObjectView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.UIResources;
import com.fenvoro.lemonade.mediasession.MediaSessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.CameraButtonsEvent;
import unnamed.CameraSwitchEvent;
import unnamed.ClientHostContext;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.FlipEvent;
import unnamed.ViewEvent;
import unnamed.WebNotification;

/**
 * Issue 9: media session, audio focus, external player, capture notices, plugin view, camera and
 * microphone, bitmaps; and issue 7 jobs 2-3: the plugin's upload with the upload overlay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaTest.MediaEngineClient.class, MediaTest.MediaEnginePlugin.class})
public class MediaTest {
    // Shared by every shadow instance and every test method, since Robolectric makes a separate
    // shadow object per shadowed instance; each entry is one engine-bound call as text, and start
    // clears it so tests can read the newest entry or search the whole list.
    static final List<String> calls = new ArrayList<>();

    /** The engine side of BrowserClient: records what reaches it. */
    @Implements(BrowserClient.class)
    public static class MediaEngineClient {
        @Implementation protected void dmsa(int action) { calls.add("media action " + action); }
        @Implementation protected void hms() { calls.add("media hide"); }
        @Implementation public void onAudioFocusLost() { calls.add("audio focus lost"); }
        @Implementation public void wsl(String key, String value) { calls.add(key + " " + value); }
    }

    /** The engine side of a plugin view. */
    @Implements(PepperObjectView.class)
    public static class MediaEnginePlugin extends org.robolectric.shadows.ShadowViewGroup {
        /**
         * Records only the size and the flipped flag; frame bytes and rotation are dropped, which
         * is enough for the camera test to tell a plain frame from a flipped one by the suffix.
         */
        @Implementation protected void uvcf(byte[] frame, int w, int h, int rotation, boolean flipped) {
            calls.add("frame " + w + "x" + h + (flipped ? " flipped" : ""));
        }
        @Implementation protected void sais() { calls.add("mic started"); }
        @Implementation protected void au() { calls.add("plugin chooser cancelled"); }
        /**
         * Reads the stream once into a buffer of the reported size and records the bytes actually
         * read: PickedFiles reports size 5 and serves "bytes", so the line is "plugin upload
         * movie.swf bytes".
         */
        @Implementation protected void ufs(boolean ok, String name, java.io.InputStream in, long size) throws Exception {
            byte[] data = new byte[(int) size];
            int read = in.read(data);
            calls.add("plugin upload " + name + " " + new String(data, 0, read));
        }
    }

    /** A document the user picks: a name, a size and its bytes. */
    public static class PickedFiles extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection,
                String selection, String[] args, String order) {
            // One row with the two OpenableColumns a picked document is described by: display name
            // movie.swf and size 5, matching the five bytes openFile serves.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME, android.provider.OpenableColumns.SIZE});
            cursor.addRow(new Object[]{"movie.swf", 5});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode)
                throws java.io.FileNotFoundException {
            try {
                // Each open writes a fresh temporary file holding the five ASCII bytes and hands
                // back a read-only descriptor to it.
                java.io.File file = java.io.File.createTempFile("picked", ".swf");
                java.nio.file.Files.write(file.toPath(), "bytes".getBytes());
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may only throw FileNotFoundException, so a failure to create or write
                // the temporary file is reported as that, keeping its message.
                throw new java.io.FileNotFoundException(e.getMessage());
            }
        }
        /**
         * Every URI reports the same type; the write operations below change nothing and report no
         * rows affected.
         */
        @Override public String getType(android.net.Uri uri) { return "application/x-shockwave-flash"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** Subscriber that records the camera-state events the plugin view posts. */
    public static class CameraWatcher {
        final List<Boolean> states = new ArrayList<>();
        /**
         * Records each event's visible flag in posting order; the camera test expects [true] after
         * the first preview starts and [true, false, true] after a switch.
         */
        @EventSubscriber public void onEvent(CameraButtonsEvent event) { states.add(event.visible); }
    }

    CloudPhoneActivity activity;
    Application app;

    @Before
    public void start() throws Exception {
        // calls is static and outlives each test's app, so records from the previous test are
        // dropped first.
        calls.clear();
        // BrowserClient is made once per process: each test here starts its app with a client of
        // its own, so that the engine side of it is this test's.
        BrowserClient.instance = null;
        // WebNotification's singleton is dropped the same way before the launch.
        WebNotification.instance = null;
        // Launches the app with the web-ui-host setting and waits for its activity; the tests rely
        // on it being the cloud phone activity for its home page and window helper.
        activity = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        app = RuntimeEnvironment.getApplication();
    }

    // Invokes a method by reflection, reaching private and protected ones: a Class target means a
    // static method, called with a null receiver. getDeclaredMethod looks only at the target's own
    // class, so inherited methods are not found, and types must match the declared parameters
    // exactly, with primitives as int.class and so on. Exceptions the method throws arrive wrapped
    // in InvocationTargetException.
    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target instanceof Class ? null : target, args);
    }

    // The page the home page shows at the moment of the call; helpers that call it again later get
    // whichever page is current then.
    PuffinPage page() {
        return activity.homePage.getCurrentPage();
    }

    // Job 1
    @Test
    public void mediaSessionFillsSessionAndNotificationAndSendsActions() throws Exception {
        // Feeds the engine's media-session update: an int 1, four flags, four strings starting
        // with title Song, a null Bitmap and an int array of four entries; below these show up as
        // playing state, metadata title and four notification actions.
        call(BrowserClient.instance, "onMediaSessionInfoChangedNativeCallback",
                new Class<?>[]{int.class, boolean.class, boolean.class, boolean.class, boolean.class,
                        String.class, String.class, String.class, String.class, Bitmap.class, int[].class},
                1, true, false, false, false, "Song", "Artist", "Album", "media.test", null,
                new int[]{0, 1, 4, 5});
        // The host's manager must be the process-wide instance, so the session, notification
        // service and lifecycle listener checked below all belong to this one object.
        MediaSessionManager manager = ((ClientHostContext) BrowserClient.instance.host).mediaSessionManager;
        assertSame(MediaSessionManager.instance, manager);
        assertTrue(manager.isPlaying());
        assertNotNull(manager.mediaSession);
        assertEquals("Song", ((android.media.MediaMetadata) manager.mediaSession.impl.metadata.frameworkMetadata)
                .getString(android.media.MediaMetadata.METADATA_KEY_TITLE));
        // Playing keeps the engine connected.
        Field running = AppLifecycleManager.class.getDeclaredField("mIsMediaSessionRunning");
        // mIsMediaSessionRunning is private on AppLifecycleManager and is read from the manager's
        // listener, which must be of that class for getBoolean to work.
        running.setAccessible(true);
        assertTrue(running.getBoolean(manager.listener));

        // Updating the session asked for the notification service; the test creates and starts it
        // itself from that intent with start id 1, since Robolectric records service starts
        // without running them.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaSessionManager.NotificationService.class.getName(),
                started.getComponent().getClassName());
        ServiceController<MediaSessionManager.NotificationService> service =
                Robolectric.buildService(MediaSessionManager.NotificationService.class, started)
                        .create().startCommand(0, 1);
        // The foreground notification joins artist and album with " - " as its text, has as many
        // actions as the int array had entries, and is marked ongoing.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Artist - Album",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notification.actions.length);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The notification's pause button goes back to the engine.
        service.withIntent(new Intent("NotificationAction.PAUSE")).startCommand(0, 2);
        // Each later command uses a new start id, 2 and then 3; the PAUSE action reaches dmsa with
        // action 1.
        assertTrue(calls.toString(), calls.contains("media action 1"));
        // The session's next-track command too.
        Field callbackField = android.media.session.MediaSession.class.getDeclaredField("mCallback");
        // The platform session keeps its callback inside a handler stored in mCallback, and that
        // handler keeps the app's MediaSession.Callback in its own mCallback, so two reflective
        // hops reach the object a media button would call.
        callbackField.setAccessible(true);
        Object handler = callbackField.get(manager.mediaSession.impl.frameworkSession);
        Field inner = handler.getClass().getDeclaredField("mCallback");
        inner.setAccessible(true);
        ((android.media.session.MediaSession.Callback) inner.get(handler)).onSkipToNext();
        // onSkipToNext on that callback reaches dmsa as action 5.
        assertTrue(calls.toString(), calls.contains("media action 5"));
        // Swiping the notification pauses and hides.
        service.withIntent(new Intent("NotificationAction.SWIPE")).startCommand(0, 3);
        // Only hms is asserted: calls already holds "media action 1" from the PAUSE step, so a
        // pause from the swipe could not be told apart by contains.
        assertTrue(calls.toString(), calls.contains("media hide"));
    }

    // Job 2
    @Test
    public void losingAudioFocusTellsTheEngine() {
        // A playing video holds the page's "video" lock, and with it the audio focus.
        page().onBrowserPageUpdateVideoWakeLockNativeCallback(true);
        // Idling runs anything the update posted to the main thread before the window flags and
        // the focus request are read.
        ShadowLooper.idleMainLooper();
        // and keeps the screen on.
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The listener of the last focus request must be the activity's window helper, the same
        // object that is handed back later when focus is abandoned.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf(audio).getLastAudioFocusRequest().listener;
        assertSame(activity.getWindowHelper(), focus);
        // A transient loss is enough: the helper passes it on to onAudioFocusLost, which the
        // shadow records as the newest entry.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("audio focus lost", calls.get(calls.size() - 1));
        // The video stopping gives the focus back.
        page().onBrowserPageUpdateVideoWakeLockNativeCallback(false);
        ShadowLooper.idleMainLooper();
        // Releasing the lock abandons focus with that same listener and clears the keep-screen-on
        // flag.
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // Job 3
    @Test
    public void externalVideoPlaysInDialogAndDismisses() throws Exception {
        PuffinPage page = page();
        String url = "http://video.test/a.mp4";
        // Gives ShadowMediaPlayer a 60000 ms duration and no preparation delay for this URL;
        // without it the shadow player has no data for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Arguments: an int 0, the video URL, an https origin string, a title, 1280 by 720, 60,
        // then a null string and false, the two slots the live-stream test fills with an m3u8 URL
        // and true; the page answers by building a NativePlayerView in a dialog and going
        // inactive.
        call(page, "onBrowserPageStartExternalVideoInfoNativeCallback",
                new Class<?>[]{int.class, String.class, String.class, String.class, int.class,
                        int.class, int.class, String.class, boolean.class},
                0, url, "https://x.test", "t", 1280, 720, 60, null, false);
        ShadowLooper.idleMainLooper();
        NativePlayerView view = page.nativePlayerView;
        assertNotNull(view);
        assertFalse(page.active);
        assertTrue(view.dialog.isShowing());
        assertSame(view.dialog, ShadowDialog.getLatestDialog());

        // The dialog's surface becoming available is what starts the player; the idle lets
        // preparation finish and playback begin.
        view.surfaceCreated(view.surfaceHolder);
        ShadowLooper.idleMainLooper();
        assertTrue(view.prepared);
        assertTrue(view.mediaPlayer.isPlaying());
        // Play/pause.
        view.playPauseButton.performClick();
        // Each click toggles the player, so two clicks bring it back to playing.
        assertFalse(view.mediaPlayer.isPlaying());
        view.playPauseButton.performClick();
        assertTrue(view.mediaPlayer.isPlaying());
        // Seek to half.
        view.onProgressChanged(view.seekBar, 50, true);
        // The seek is applied when tracking stops, not on each progress change: progress 50 is
        // taken as half of the 60000 ms duration, so the player lands at 30000.
        view.onStopTrackingTouch(view.seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, view.mediaPlayer.getCurrentPosition());
        // Dismiss.
        view.surfaceDestroyed(view.surfaceHolder);
        // Losing the surface tears the player down: the page drops its NativePlayerView and
        // becomes active again.
        ShadowLooper.idleMainLooper();
        assertNull(page.nativePlayerView);
        assertTrue(page.active);
    }

    // Checks that onCompletion on a live stream that ends early stops the old polling thread
    // itself: isAlive is read right after onCompletion returns, with no wait in between.
    @Test
    public void liveStreamEndingEarlyResumesWithoutWaitingOnItsPolling() throws Exception {
        // The engine's stream converter answers the live URL with a redirect to the stream.
        com.sun.net.httpserver.HttpServer converter = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port; the stream URL is built from that port, so the
        // redirect target and the media info registered below match.
        String stream = "http://127.0.0.1:" + converter.getAddress().getPort() + "/stream-1/index.m3u8";
        converter.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", stream);
            // A 302 sends the player on to the stream URL; length -1 means the response has no
            // body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        converter.start();
        try {
            // The stream gets a 600000 ms duration, the 600 s that an ending at 5 s falls far
            // short of.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(600000, 0));
            // The same callback as the dialog test, but pointed at the local server's /live path,
            // with an m3u8 URL and true in the last two slots.
            call(page(), "onBrowserPageStartExternalVideoInfoNativeCallback",
                    new Class<?>[]{int.class, String.class, String.class, String.class, int.class,
                            int.class, int.class, String.class, boolean.class},
                    0, "http://127.0.0.1:" + converter.getAddress().getPort() + "/live", "https://x.test", "t",
                    1280, 720, 600, "https://x.test/live.m3u8", true);
            ShadowLooper.idleMainLooper();
            NativePlayerView view = page().nativePlayerView;
            view.surfaceCreated(view.surfaceHolder);
            // Preparing goes through real HTTP on other threads, so the loop waits in real time,
            // up to 100 rounds of 50 ms, about 5 s, while also advancing the main looper 50 ms
            // each round so posted work runs.
            for (int i = 0; i < 100 && !view.prepared; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            assertTrue("state " + view.state, view.prepared);
            // The thread is read after this idle, so it is the one that has been polling while the
            // stream played.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
            Thread polling = view.playbackThread;
            // The stream ends at 5 s of 600: the player resumes from there and the old polling ends.
            view.onCompletion(view.mediaPlayer);
            assertFalse(polling.isAlive());
        } finally {
            // Stopped with no delay in finally, so the port is freed even when an assertion fails.
            converter.stop(0);
        }
    }

    // Job 4
    @Test
    public void captureNoticeAndFullscreenOrientation() throws Exception {
        PuffinPage page = page();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Capturer id 3 turning on posts exactly one notification whose text ends with the
        // microphone phrase; turning the same id off removes it.
        call(page, "onBrowserPageAudioCapturerStateChangedNativeCallback",
                new Class<?>[]{int.class, boolean.class}, 3, true);
        assertEquals(1, shadowOf(manager).size());
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith("is accessing microphone"));
        call(page, "onBrowserPageAudioCapturerStateChangedNativeCallback",
                new Class<?>[]{int.class, boolean.class}, 3, false);
        assertEquals(0, shadowOf(manager).size());

        // The requested orientation is checked as raw values: 6 while the wider-than-tall 1280 by
        // 720 video is fullscreen, -1 after it leaves.
        page.onBrowserPageVideoEnterFullscreenNativeCallback(1280, 720);
        assertEquals(6, activity.getRequestedOrientation());
        page.onBrowserPageVideoExitFullscreenNativeCallback();
        assertEquals(-1, activity.getRequestedOrientation());
    }

    // Job 5
    @Test
    public void pluginViewLifecycle() throws Exception {
        PuffinPage page = page();
        final List<PuffinPage> changed = new ArrayList<>();
        // Only onPageFullscreen is counted; each plugin-view change below, creation, hiding and
        // deletion, must reach it exactly once, giving counts 1, 2 and 3.
        page.fullscreenObservers.addObserver(new PuffinPage.FullscreenListener() {
            @Override public void onFullscreenExit() {}
            @Override public void onPageFullscreen(PuffinPage p) { changed.add(p); }
            @Override public void onFullscreenEnter(int mode) {}
        });
        // A static factory with no arguments, as the engine calls it; the new view attaches to the
        // current page.
        PepperObjectView view = (PepperObjectView) call(PepperObjectView.class, "createNativeCallback",
                new Class<?>[0]);
        assertSame(page, view.page);
        // The observer is told later, so 500 ms of looper time is run before each count.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, changed.size());

        // Hiding from the engine sets the view GONE at once, while the observer hears of it only
        // after the idle.
        call(view, "didSetVisibleNativeCallback", new Class<?>[]{boolean.class}, false);
        assertEquals(View.GONE, view.getVisibility());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(2, changed.size());
        // prepareExtVideoUIBitmap must run first; getExtVideoUIBitmap then returns a 224 by 160
        // bitmap.
        call(view, "prepareExtVideoUIBitmap", new Class<?>[0]);
        Bitmap icon = (Bitmap) call(view, "getExtVideoUIBitmap", new Class<?>[0]);
        assertEquals(224, icon.getWidth());
        assertEquals(160, icon.getHeight());

        // The text control is placed at the engine's caret rect.
        call(view, "setTextControlRectNativeCallback",
                new Class<?>[]{int.class, int.class, int.class, int.class}, 10, 100, 60, 130);
        // A ViewEvent carrying an EditText makes the plugin view adopt it as a child placed by the
        // rect just set; the test pins the resulting height at 40.
        EditText control = new EditText(activity);
        EventDispatcher.getInstance(activity).post(new ViewEvent(control));
        assertSame(view, control.getParent());
        assertEquals(40, control.getLayoutParams().height);

        // Deletion detaches the view from its page, and the observer hears of it a third time.
        call(view, "willDeleteNativeCallback", new Class<?>[0]);
        assertNull(view.page);
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(3, changed.size());
    }

    // Job 6
    @Test
    public void pluginCameraAndMicrophone() throws Exception {
        // Two cameras are faked, index 0 facing back and index 1 facing front; with the camera
        // feature and both permissions granted, the plugin view may open them.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraWatcher watcher = new CameraWatcher();
        EventDispatcher.getInstance(activity).register(watcher);

        PepperObjectView view = (PepperObjectView) call(PepperObjectView.class, "createNativeCallback",
                new Class<?>[0]);
        // A new plugin view starts on index 1, the front-facing camera registered above;
        // cameraIndex is static, so it is shared by all views.
        assertEquals(1, PepperObjectView.cameraIndex);
        // Enabling the camera adds a preview surface to the page; startedPreview plays its surface
        // callbacks and returns the preview.
        call(view, "setVideoCameraEnabled", new Class<?>[]{boolean.class}, true);
        // The preview surface is in the page; the system creates and sizes it.
        PepperObjectView.CameraPreview preview = startedPreview(view);
        assertEquals(1, preview.cameraId);
        assertEquals(List.of(true), watcher.states);
        // A frame of the preview's own buffer size is pushed through the camera's preview
        // callback, which passes it on to uvcf.
        byte[] frame = new byte[preview.bufferSize];
        shadowOf(preview.camera).invokePreviewCallback(frame);
        assertTrue(calls.toString(), calls.get(calls.size() - 1).startsWith("frame "));

        // A FlipEvent on the dispatcher makes every later frame go out with the flipped flag.
        EventDispatcher.getInstance(activity).post(new FlipEvent());
        shadowOf(preview.camera).invokePreviewCallback(frame);
        assertTrue(calls.get(calls.size() - 1).endsWith("flipped"));

        // Switching stops this camera and starts the next one.
        EventDispatcher.getInstance(activity).post(new CameraSwitchEvent());
        // The switch moves from index 1 to 0 and posts hidden then shown, hence states true,
        // false, true.
        assertEquals(0, PepperObjectView.cameraIndex);
        PepperObjectView.CameraPreview next = startedPreview(view);
        assertEquals(0, next.cameraId);
        assertEquals(List.of(true, false, true), watcher.states);

        // An error of the camera service reopens the camera and restarts its preview.
        new com.fenvoro.lemonade.CameraErrorHandler(next).onError(Camera.CAMERA_ERROR_SERVER_DIED, next.camera);
        // After the error the same preview object holds a camera again and is previewing.
        assertNotNull(next.camera);
        assertTrue(next.previewing);
        // Two seconds without frames reopen the camera, and its preview starts again.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // Two seconds of looper time with no frames trigger the reopen, checked on the same
        // preview object.
        assertNotNull(next.camera);
        assertTrue(next.previewing);

        // The microphone, and the device names reported.
        call(view, "setAudioMicEnabled", new Class<?>[]{boolean.class}, true);
        // Enabling the microphone reaches sais on the engine side.
        assertTrue(calls.contains("mic started"));
        // The device name goes out through wsl with its double quotes removed, so the recorded
        // line is the key, one space, then Front HD Camera.
        call(view, "onPepperSetVideoCameraEnabledNativeCallback", new Class<?>[]{boolean.class, String.class},
                true, "Front \"HD\" Camera");
        assertEquals("flash_camera Front HD Camera", calls.get(calls.size() - 1));

        // Disabling the camera drops the view's preview.
        call(view, "setVideoCameraEnabled", new Class<?>[]{boolean.class}, false);
        assertNull(view.cameraPreview);
    }

    /** Does what the system does for the preview's surface: created, then changed. */
    static PepperObjectView.CameraPreview startedPreview(PepperObjectView view) throws Exception {
        // Looks through the page container's children for a SurfaceView that is not the page's own
        // content view and whose fake holder has a CameraPreview callback; if several match, the
        // last one wins.
        PuffinPage page = view.page;
        PepperObjectView.CameraPreview preview = null;
        for (int i = 0; i < page.container.getChildCount(); i++) {
            View child = page.container.getChildAt(i);
            if (child instanceof android.view.SurfaceView && child != page.contentView) {
                for (Object callback : shadowOf((android.view.SurfaceView) child)
                        .getFakeSurfaceHolder().getCallbacks()) {
                    if (callback instanceof PepperObjectView.CameraPreview) {
                        preview = (PepperObjectView.CameraPreview) callback;
                    }
                }
            }
        }
        assertNotNull(preview);
        // surfaceCreated then surfaceChanged, in that order, as the system calls them; format 0
        // and a 1 by 1 size are enough for the preview to start.
        preview.surfaceCreated(preview.surfaceHolder);
        preview.surfaceChanged(preview.surfaceHolder, 0, 1, 1);
        // Fails unless the view's current preview is this one and it is previewing.
        assertSame(preview, view.cameraPreview);
        assertTrue(preview.previewing);
        return preview;
    }

    /** The plugin asks for a file: the page's chooser opens and the user picks a local file. */
    PepperObjectView pluginAsksForFile() throws Exception {
        // The engine has made the page's native peer, as JNI does once the page exists.
        Field peer = PuffinPage.class.getDeclaredField("mNativeClass");
        // mNativeClass is private, so it is set by reflection to 1, a non-zero value, on the page
        // the chooser and upload go through.
        peer.setAccessible(true);
        peer.setLong(page(), 1L);
        PepperObjectView view = (PepperObjectView) call(PepperObjectView.class, "createNativeCallback",
                new Class<?>[0]);
        // Passes false and the file filter; the page records the asking view as pepperView and
        // shows its chooser as an AlertDialog.
        call(view, "showFileChooserNativeCallback", new Class<?>[]{boolean.class, String.class},
                false, ".swf");
        assertSame(view, page().pepperView);
        android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // Picking the first entry starts an activity for a result, which each caller takes with
        // getNextStartedActivityForResult and answers.
        shadowOf(picker).clickOnItem(0);
        return view;
    }

    // Issue 7, jobs 2 and 3: the plugin's upload, with the upload overlay and its progress.
    @Test
    public void pluginUploadStreamsFileAndCompletes() throws Exception {
        // PickedFiles is registered under picked.test before the result arrives, so the returned
        // content URI resolves to its name, size and bytes.
        Robolectric.setupContentProvider(PickedFiles.class, "picked.test");
        PepperObjectView view = pluginAsksForFile();
        Intent picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The upload runs inside receiveResult: ufs has recorded the file before any looper idle.
        shadowOf(activity).receiveResult(picking, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://picked.test/1")));
        assertEquals("plugin upload movie.swf bytes", calls.get(calls.size() - 1));
        // The overlay is the container's last child, and its message is the upload string
        // formatted with the app name.
        View overlay = page().container.getChildAt(page().container.getChildCount() - 1);
        assertTrue(overlay instanceof com.fenvoro.lemonade.UploadProgressView);
        assertEquals(activity.getString(com.fenvoro.puffinCloudPhone.R.string.upload_message, "Puffin"),
                ((android.widget.TextView) overlay.findViewById(com.fenvoro.puffinCloudPhone.R.id.upload_message))
                        .getText().toString());
        // Progress 60, then completion with success; after the idle the completion toast shows and
        // the overlay has left its parent.
        call(view, "onFileStreamUpdateProgressNativeCallback", new Class<?>[]{int.class}, 60);
        call(view, "onFileStreamCompleteNativeCallback", new Class<?>[]{boolean.class}, true);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(com.fenvoro.puffinCloudPhone.R.string.upload_complete),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(overlay.getParent());
    }

    // Covers both ways of backing out, no file picked and cancelling the overlay mid-upload; both
    // reach au.
    @Test
    public void pluginUploadCancelReachesEngine() throws Exception {
        // Leaving the chooser without a file.
        pluginAsksForFile();
        Intent picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data Intent; no provider is needed, since nothing is read.
        shadowOf(activity).receiveResult(picking, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("plugin chooser cancelled", calls.get(calls.size() - 1));

        // Cancelling the upload overlay while a file is on its way.
        Robolectric.setupContentProvider(PickedFiles.class, "picked.test");
        // A second request on the same page; the provider is registered first because this round
        // reads the file, and PickedFiles answers /2 like /1.
        pluginAsksForFile();
        picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picking, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://picked.test/2")));
        View overlay = page().container.getChildAt(page().container.getChildCount() - 1);
        // The overlay's cancel button records the cancel again, removes the overlay and clears the
        // page's pepperView.
        overlay.findViewById(com.fenvoro.puffinCloudPhone.R.id.upload_cancel).performClick();
        assertEquals("plugin chooser cancelled", calls.get(calls.size() - 1));
        assertNull(overlay.getParent());
        assertNull(page().pepperView);
    }

    // Job 7
    @Test
    public void bitmapsForTheEngine() throws Exception {
        // UIResources hands out the left handle bitmap statically, with no page involved.
        assertNotNull(UIResources.getLeftHandleBitmap());
        // The painter comes from its static factory, and each bitmap getter is called by
        // reflection as the engine would; the tutorial bitmap takes the width asked for, 300.
        Object painter = call(MediaControlsPainter.class, "createNativeCallback", new Class<?>[0]);
        assertNotNull(call(painter, "getPlayBitmapNativeCallback", new Class<?>[0]));
        Bitmap tutorial = (Bitmap) call(painter, "getGestureTutorialBitmapNativeCallback",
                new Class<?>[]{int.class, int.class}, 300, 200);
        assertEquals(300, tutorial.getWidth());
    }
}
