/*
 * Exercises file uploads under Robolectric with the engine side shadowed. The page, plugin view
 * and client shadows append to calls, and the stream shadow reads the whole stream so the log
 * shows name, content and size. Each test launches fresh, gives the home page a native peer, and
 * then plays the engine through its chooser, stream-ack and clipboard entry points. It answers
 * dialogs, permission requests and activity results through Robolectric shadows, and asserts on
 * calls, toasts and the upload handler's state.
 */
package com.fenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PepperObjectView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.lemonade.UploadProgressView;
import com.fenvoro.puffinCloudPhone.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.chromium.ui.base.Clipboard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.WebNotification;

/** Issue 7: uploads from the page and the plugin, the upload overlay, content URIs for files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UploadsTest.UploadEnginePage.class, UploadsTest.UploadEnginePlugin.class,
        UploadsTest.UploadEngineClient.class})
public class UploadsTest {
    // Ordered log shared by all shadows. last() throws if it is empty.
    static final List<String> calls = new ArrayList<>();

    // Reads the whole stream with the default charset. For example, a file holding "hello" named
    // notes.txt gives "upload notes.txt hello".
    static String received(String what, String name, InputStream in) throws Exception {
        return what + " " + name + " " + new String(in.readAllBytes());
    }

    /** The engine side of a page: records the upload calls that reach it. */
    @Implements(PuffinPage.class)
    public static class UploadEnginePage {
        @Implementation public void cufc() { calls.add("chooser cancelled"); }
        @Implementation public void au() { calls.add("upload cancelled"); }
        /**
         * Only the name is logged. The camera test reads that name back as a file path.
         */
        @Implementation public void uf(boolean ok, String name) { calls.add("upload name " + name); }
        /**
         * The size is appended after the content, so notes.txt holding "hello" logs "upload
         * notes.txt hello 5".
         */
        @Implementation public void ufs(boolean ok, String name, InputStream in, long size) throws Exception {
            calls.add(received("upload", name, in) + " " + size);
        }
    }

    /** The engine side of a plugin view. */
    @Implements(PepperObjectView.class)
    public static class UploadEnginePlugin extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation protected void au() { calls.add("plugin chooser cancelled"); }
    }

    @Implements(BrowserClient.class)
    public static class UploadEngineClient {
        /**
         * Every qpd key gets an empty array.
         */
        @Implementation public String[] qpd(String key) { return new String[0]; }
    }

    CloudPhoneActivity activity;
    PuffinPage page;

    @Before
    public void start() throws Exception {
        calls.clear();
        // Both singletons are static, so they are cleared before each launch.
        BrowserClient.instance = null;
        WebNotification.instance = null;
        activity = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        page = activity.tabController.getCurrentPage();
        // The engine has made the page's native peer, as JNI does.
        Field peer = PuffinPage.class.getDeclaredField("mNativeClass");
        peer.setAccessible(true);
        peer.setLong(page, 42L);
        page.onBrowserPageDidCreateNativeCallback();
    }

    /** The engine's file chooser on the page; returns the source picker's entries. */
    List<String> engineAsksForFile(String accept) {
        // The accept string is passed through unchanged; the picker's rows depend on it and on
        // which capture apps resolve.
        page.onBrowserPageNeedShowFileChooserDialogNativeCallback(false, accept);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker must already be showing when the engine asks for a file.
        assertTrue(picker.isShowing());
        ListView list = picker.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(list.getItemAtPosition(i).toString());
        return items;
    }

    // Clicks every row whose text equals item. Nothing happens when no row matches.
    void pick(String item) {
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = picker.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(item)) shadowOf(picker).clickOnItem(i);
        }
    }

    /** A file of the app, handed out as a content URI as the app's FileProvider does. */
    Uri appFile(String name, String text) throws Exception {
        // The file is written in the cache dir, and its URI comes from the authority formed by the
        // package name plus ".fileprovider".
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return FileProvider.getUriForFile(activity, file, activity.getPackageName() + ".fileprovider");
    }

    /** The user answers the permission dialog; Android hands the answer to the activity. */
    void answerPermissions(int... results) throws Exception {
        // Builds the result that Android's permission flow delivers, with the names and results
        // extras. Results use 0 for PERMISSION_GRANTED and -1 for PERMISSION_DENIED.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        // The "@android:requestPermissions:" who-string makes Activity route this result to its
        // permission-result handling instead of onActivityResult.
        dispatch.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data, "test");
    }

    String last() {
        return calls.get(calls.size() - 1);
    }

    String local() {
        return activity.getString(R.string.upload_choose_from_local);
    }

    // Job 1: a local file picked with the document picker is streamed to the page's file input.
    @Test
    public void pageFileChooserSendsPickedFile() throws Exception {
        // No capture app resolves here, so only the local source and cancel are offered.
        assertEquals(List.of(local(), activity.getString(R.string.alert_dialog_cancel)),
                engineAsksForFile("text/plain"));
        pick(local());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Local picking uses request code 2, and the chooser wraps a GET_CONTENT intent carrying
        // the accept type.
        assertEquals(2, started.requestCode);
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("text/plain", content.getType());
        // The engine connection waits longer while the user is away picking.
        assertEquals(120000, BrowserClient.instance.timeoutMillis);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(appFile("notes.txt", "hello")));
        assertEquals("upload notes.txt hello 5", last());
        // Once the result arrives the timeout is back at 5000 and the request is cleared.
        assertEquals(5000, BrowserClient.instance.timeoutMillis);
        assertNull(activity.uploadHandler.uploadRequest);

        // The user leaves the document picker without a file.
        engineAsksForFile("text/plain");
        pick(local());
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with null data ends in the page's chooser cancel.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("chooser cancelled", last());
        assertNull(activity.uploadHandler.uploadRequest);
    }

    // Job 1: taking a picture and recording a video once the camera permission is granted; a
    // refused permission cancels.
    @Test
    public void cameraSourcesCaptureAndSend() throws Exception {
        // An activity is registered for each capture action, so the picker offers both camera
        // rows.
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera.test";
            camera.activityInfo.name = "camera.test.Capture";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        String picture = activity.getString(R.string.upload_take_picture);
        String video = activity.getString(R.string.upload_record_video);
        // An empty accept string shows the picture and video rows.
        assertEquals(List.of(local(), picture, video, activity.getString(R.string.alert_dialog_cancel)),
                engineAsksForFile(""));
        pick(picture);
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting the camera permission starts the picture capture with request code 8.
        answerPermissions(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, capture.requestCode);
        // The camera app writes the picture through the URI it was given.
        // (Streams of ParcelFileDescriptors are left open: closing them fails on this JVM.)
        OutputStream out = activity.getContentResolver().openOutputStream(
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        out.write("jpeg".getBytes());
        out.flush();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The name passed to uf is a path, and reading it back proves the bytes the camera wrote
        // reached that file.
        assertTrue(last(), last().startsWith("upload name "));
        assertEquals("jpeg", Files.readString(new File(last().substring("upload name ".length())).toPath()));

        // A video accept type drops the picture row.
        assertEquals(List.of(local(), video, activity.getString(R.string.alert_dialog_cancel)),
                engineAsksForFile("video/mp4"));
        pick(video);
        answerPermissions(0);
        capture = shadowOf(activity).getNextStartedActivityForResult();
        // Video capture uses request code 6, and its result carries a content URI that is streamed
        // like a picked file.
        assertEquals(6, capture.requestCode);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(appFile("clip.mp4", "mp4")));
        assertEquals("upload clip.mp4 mp4 3", last());

        engineAsksForFile("image/jpeg");
        pick(picture);
        // A denied permission cancels the chooser in the engine.
        answerPermissions(-1);
        assertEquals("chooser cancelled", last());
    }

    // Job 1: an engine reconnect drops the open chooser; a result that comes after it finds no
    // page waiting and says the upload failed.
    @Test
    public void reconnectDropsChooserAndLateResultFails() throws Exception {
        engineAsksForFile("*/*");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // A reconnect closes the picker and clears the pending request.
        BrowserClient.instance.onClientDidConnectNativeCallback(0);
        assertFalse(picker.isShowing());
        assertNull(activity.uploadHandler.uploadRequest);
        // The result for request code 2 comes with nothing waiting, so it shows the upload-failed
        // toast and sends nothing to the engine.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(appFile("late.txt", "x")));
        assertEquals(activity.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.toString(), calls.isEmpty());
    }

    // Job 2: the upload overlay over the page; the engine's acknowledgements finish it, and its
    // cancel reaches the engine.
    @Test
    public void uploadOverlayCompletesOrCancels() throws Exception {
        engineAsksForFile("*/*");
        pick(local());
        Intent picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picking, Activity.RESULT_OK,
                new Intent().setData(appFile("a.bin", "abc")));
        // The overlay is the last child added to the page container.
        UploadProgressView overlay = (UploadProgressView) page.container.getChildAt(page.container.getChildCount() - 1);
        assertEquals(activity.getString(R.string.upload_message, "Puffin"),
                ((TextView) overlay.findViewById(R.id.upload_message)).getText().toString());
        // An acknowledgement of 50 sets the progress bar to 50.
        page.onFileStreamAckSendDataNativeCallback(50);
        assertEquals(50, ((ProgressBar) overlay.findViewById(R.id.upload_progress)).getProgress());
        // Confirmation shows the completion toast and removes the overlay.
        page.onFileUploadConfirmedNativeCallback();
        assertEquals(activity.getString(R.string.upload_complete), ShadowToast.getTextOfLatestToast());
        assertNull(overlay.getParent());

        engineAsksForFile("*/*");
        pick(local());
        picking = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picking, Activity.RESULT_OK,
                new Intent().setData(appFile("b.bin", "abc")));
        overlay = (UploadProgressView) page.container.getChildAt(page.container.getChildCount() - 1);
        // The overlay's cancel button cancels the upload in the engine, removes the overlay and
        // clears page.uploadDialog.
        overlay.findViewById(R.id.upload_cancel).performClick();
        assertEquals("upload cancelled", last());
        assertNull(overlay.getParent());
        assertNull(page.uploadDialog);
    }

    // Job 3: the plugin's chooser is the page's, filtered by the plugin's extensions; its cancel
    // goes to the plugin.
    @Test
    public void pluginChooserFiltersTypesAndCancels() throws Exception {
        // A Class target makes call invoke this static factory with no receiver. The new view is
        // bound to the current page.
        PepperObjectView view = (PepperObjectView) call(PepperObjectView.class, "createNativeCallback",
                new Class<?>[0]);
        assertSame(page, view.page);
        call(view, "showFileChooserNativeCallback", new Class<?>[]{boolean.class, String.class},
                false, ".JPG,.png");
        assertSame(view, page.pepperView);
        pick(local());
        Intent content = shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());

        // With ".swf", cancelling goes to the plugin's au rather than the page's chooser cancel,
        // and the request is cleared.
        call(view, "showFileChooserNativeCallback", new Class<?>[]{boolean.class, String.class}, false, ".swf");
        pick(activity.getString(R.string.alert_dialog_cancel));
        assertEquals("plugin chooser cancelled", last());
        assertNull(activity.uploadHandler.uploadRequest);
    }

    // Job 4: an image the engine copies reaches the clipboard as a content URI of the app's
    // FileProvider, and reads back.
    @Test
    public void clipboardImageGetsContentUri() throws Exception {
        // The image is written off the main thread, so the test polls up to 100 times at 20 ms for
        // the clip to appear.
        Clipboard.getInstance().setImage("png bytes".getBytes(), ".png");
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && clip() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Uri uri = clip().getItemAt(0).getUri();
        assertEquals("content", uri.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", uri.getAuthority());
        // The URI path keeps the extension that was passed in, and reading it through the content
        // resolver returns the original bytes.
        assertTrue(uri.getPath().endsWith(".png"));
        assertEquals("png bytes", new String(activity.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    // Job 4: when the image file can't be written (its folder can't be made), no URI is built
    // from it and nothing crashes.
    @Test
    public void clipboardImageWithoutItsFolderGivesNoUri() throws Exception {
        // A plain file named clipboard takes the folder's name, so the folder cannot be created.
        Files.write(new File(activity.getCacheDir(), "clipboard").toPath(), new byte[0]);
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions left uncaught on any thread are collected during the write; the previous
        // handler is restored afterwards.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Clipboard.getInstance().setImage("png bytes".getBytes(), ".png");
        // A shorter poll, 25 times at 20 ms, stops early if a crash is caught.
        for (int i = 0; i < 25 && crashes.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Thread.setDefaultUncaughtExceptionHandler(original);
        assertTrue(crashes.toString(), crashes.isEmpty());
        // No clip is set when the image could not be written.
        assertNull(clip());
    }

    ClipData clip() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    }

    static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // A Class target means a static method looked up on that class; any other target is
        // searched on its runtime class.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // getDeclaredMethod finds only methods declared by that exact class, not inherited ones.
        Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target instanceof Class ? null : target, args);
    }
}
