/*
 * Robolectric tests that follow a download from the engine's prompt to the saved file, the
 * download list, the service queue, toasts and notifications. A local HTTP server serves BODY,
 * answers 404 at /missing and cuts off the first body at /cut. A ContentProvider registered under
 * MediaStore's authority keeps each inserted row's file in the cache directory. enginePrompts
 * triggers the prompt by reflection, and the saved download_to_where value picks between a dialog,
 * a direct download through PuffinDownloadService and a cloud download that the engine reports
 * back. runService drives the service until it is idle, and assertions read the list table, the
 * service's queue table and the requests the server logged.
 */
package com.fenvoro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.ArrayMap;

import com.fenvoro.cloudphone.CloudPhoneActivity;
import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.ClientDelegate;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.AppComponents;
import unnamed.CloudFile;
import unnamed.DownloadDatabase;
import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadScheduler;
import unnamed.DownloadState;
import unnamed.DownloadsChangedEvent;
import unnamed.EventDispatcher;
import unnamed.EventSubscriber;
import unnamed.NotificationIdGenerator;
import unnamed.SettingsPreferences;

/** Issue 6: downloads, from the engine's prompt to the file, the list and the notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadsTest.DownloadsEnginePage.class, DownloadsTest.DownloadsEngineClient.class})
public class DownloadsTest {
    // Synchronized lists: served is filled on the HTTP server's threads while the test thread
    // reads it.
    static final List<String> engine = Collections.synchronizedList(new ArrayList<>());
    static final List<String> served = Collections.synchronizedList(new ArrayList<>());
    // 20 bytes; the prompt also reports this length as the download's size.
    static final byte[] BODY = "0123456789abcdefghij".getBytes();
    /** Served at /cut; its first answer is cut off after 2000 bytes. */
    static final byte[] CUT = new byte[3000];

    /** Records what a page tells the engine about a download. */
    @Implements(PuffinPage.class)
    public static class DownloadsEnginePage {
        /**
         * Records what the page tells the engine, such as "rdp d1 direct" or "rdp d11 CANCEL".
         */
        @Implementation public void rdp(String id, String how) { engine.add("rdp " + id + " " + how); }
        /**
         * "UA" is the user agent the server then sees on download requests.
         */
        @Implementation public String nativeGetUserAgent() { return "UA"; }
    }

    /** The engine's answer to the client's setting queries at connect: no value. */
    @Implements(BrowserClient.class)
    public static class DownloadsEngineClient {
        /**
         * Answers every setting query with no value.
         */
        @Implementation public String[] qpd(String key) { return new String[0]; }
    }

    /** Android's MediaStore, which Robolectric lacks: a row per insert, its file in the cache. */
    public static class DownloadsMediaStore extends ContentProvider {
        /**
         * Static, so the test reads the same map that the provider instance fills; cleared in
         * start.
         */
        static final Map<Uri, File> files = new HashMap<>();
        /** Storage is full: writes fail. */
        static boolean full;
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Row ids run 1, 2, 3 by insert count, since files is only cleared between tests.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            // The file takes the display name, so fileText(name) finds it in the cache directory.
            File file = new File(getContext().getCacheDir(), values.getAsString("_display_name"));
            files.put(row, file);
            // Streams are handed out through the resolver's registry (a ParcelFileDescriptor would need
            // java.io opened to Robolectric). They append: a new row's file is empty, a resumed one grows.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                // While full, every write throws, which makes the download fail.
                if (full) return new OutputStream() {
                    @Override public void write(int b) throws IOException { throw new IOException("No space left on device"); }
                };
                // Checked IOException is wrapped because the supplier cannot throw it.
                try { return new FileOutputStream(file, true); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            return row;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            // The single "_data" column gives the row's file path.
            cursor.addRow(new Object[] {files.get(uri).getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    HttpServer server;
    String base;
    CloudPhoneActivity a;
    PuffinPage page;

    @Before
    public void start() throws Exception {
        engine.clear();
        served.clear();
        // Port 0 lets the system pick a free port, which base reads back at 649.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Logs each request as "path Range If-Range Cookie User-Agent", with missing headers
            // printed as null, such as "/file null null c=1 UA".
            served.add(ex.getRequestURI().getPath() + " " + range + " " + ex.getRequestHeaders().getFirst("If-Range")
                    + " " + ex.getRequestHeaders().getFirst("Cookie") + " " + ex.getRequestHeaders().getFirst("User-Agent"));
            if (ex.getRequestURI().getPath().equals("/missing")) {
                // -1 sends the 404 with no body.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Only "bytes=N-" ranges are parsed: "bytes=10-" through substring(6, length - 1)
            // gives 10, and no header gives 0.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            byte[] body = ex.getRequestURI().getPath().equals("/cut") ? CUT : BODY;
            ex.getResponseHeaders().add("Content-Type", "text/plain");
            ex.getResponseHeaders().add("ETag", "\"e1\"");
            // Only the first /cut request, which has no Range, is cut.
            if (body == CUT && from == 0) {
                // The first 500 bytes arrive alone (the first progress report), then the connection drops at 2000.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(CUT, 0, 500);
                ex.getResponseBody().flush();
                // The pause separates the first 500 bytes from the rest, so they arrive as their
                // own progress report.
                try { Thread.sleep(300); } catch (InterruptedException e) { throw new IOException(e); }
                ex.getResponseBody().write(CUT, 500, 1500);
                ex.getResponseBody().flush();
                // Throwing here ends the exchange after 2000 of the 3000 bytes.
                throw new IOException("connection dropped");
            }
            // A resume answers 206 with the rest: "bytes=10-" on the 20-byte BODY sends 10 bytes.
            ex.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = ex.getResponseBody()) { out.write(body, from, body.length - from); }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        DownloadsMediaStore.files.clear();
        // Clears the static provider state a previous test may have left.
        DownloadsMediaStore.full = false;
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under MediaStore.AUTHORITY so the app's inserts reach it.
        Robolectric.setupContentProvider(DownloadsMediaStore.class, MediaStore.AUTHORITY);
        // A mounted primary volume at the cache directory gives shared storage, and it is the only
        // volume, which the SD_CARD case depends on.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", app.getCacheDir(), "primary", UserHandle.of(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        a = (CloudPhoneActivity) AppStart.launch("web-ui-host=webui.test").get();
        // The home page is where every prompt in these tests arrives.
        page = a.homePage.getCurrentPage();
        // The download list is a static store that outlives a test in this JVM: each test starts it empty.
        DownloadDatabase.getInstance(false).getWritableDatabase().delete("downloads", null, null);
    }

    @After
    public void stop() {
        // Stops the server at once; 0 means no wait for open exchanges.
        server.stop(0);
    }

    void where(String value) {
        // Chooses where downloads go; these tests use SHARED_STORAGE, DROPBOX and SD_CARD. Without
        // a value, the prompt asks in a dialog.
        SettingsPreferences.getSharedPreferences(a).edit().putString("download_to_where", value).commit();
    }

    /** The engine's download prompt on the home page. */
    void enginePrompts(String url, String mime, String name, String id) {
        // Arguments in order: url, mime type, file name, user agent, referrer, cookie "c=1", size
        // BODY.length, the engine's id and 0.
        ReflectionHelpers.callInstanceMethod(page, "onBrowserPageNeedShowDownloadPromptNativeCallback",
                ClassParameter.from(String.class, url), ClassParameter.from(String.class, mime),
                ClassParameter.from(String.class, name), ClassParameter.from(String.class, "UA"),
                ClassParameter.from(String.class, "https://site.test/"), ClassParameter.from(String.class, "c=1"),
                ClassParameter.from(long.class, (long) BODY.length), ClassParameter.from(String.class, id),
                ClassParameter.from(int.class, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The next start of the download service (the app's own start binds it and starts nothing). */
    Intent startedService() {
        // Skips started services of other classes and returns null once none is left.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(PuffinDownloadService.class.getName()));
        return intent;
    }

    /** Runs the download service on the intent until it has no active download left. */
    PuffinDownloadService runService(Intent intent) throws InterruptedException {
        ServiceController<PuffinDownloadService> controller =
                Robolectric.buildService(PuffinDownloadService.class, intent).create().startCommand(0, 1);
        PuffinDownloadService service = controller.get();
        // Polls for up to 250 × 20 ms = 5 s while downloads run on the service's executor, idling
        // the main looper so results posted back are handled.
        for (int i = 0; i < 250 && !service.activeDownloads.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        // Fails the test if a download is still active after the wait.
        assertTrue(service.activeDownloads.isEmpty());
        // Destroyed so the next runService builds a fresh service.
        controller.destroy();
        return service;
    }

    /** The download list's row of this file: state, path, cloudProvider, currentSize, size. */
    String listRow(String filename) {
        try (Cursor c = DownloadDatabase.getInstance(false).getReadableDatabase().rawQuery(
                "SELECT state, path, cloudProvider, currentSize, size FROM downloads WHERE filename = ? ORDER BY _id DESC",
                new String[] {filename})) {
            if (!c.moveToFirst()) return null;
            return c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getLong(3) + " " + c.getLong(4);
        }
    }

    /** The service's queue: each row's request JSON, current size and ETag. */
    List<String> queue() {
        List<String> rows = new ArrayList<>();
        // Opens the service's own queue table through a new DownloadDatabaseHelper;
        // try-with-resources closes the helper and the cursor.
        try (DownloadDatabaseHelper helper = new DownloadDatabaseHelper(RuntimeEnvironment.getApplication());
                Cursor c = helper.getReadableDatabase().rawQuery("SELECT _id, request, currentSize, etag FROM downloads", null)) {
            while (c.moveToNext()) rows.add(c.getLong(0) + " " + c.getString(1) + " " + c.getLong(2) + " " + c.getString(3));
        }
        return rows;
    }

    List<String> notifications() {
        return notifications(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /** Each notification as "title: text". */
    static List<String> notifications(NotificationManager manager) {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return texts;
    }

    String fileText(String name) throws IOException {
        // Reads the file from the cache directory, where the provider puts each insert.
        return new String(Files.readAllBytes(new File(a.getCacheDir(), name).toPath()));
    }

    @Test
    public void promptAsksWhereAndOkStartsTheDownload() {
        // With no download_to_where set, the prompt asks in a dialog that shows the file name, and
        // no list row exists yet.
        enginePrompts(base + "/file", "text/plain", "asked.txt", "d1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("asked.txt", shadowOf(dialog).getMessage().toString());
        assertNull(listRow("asked.txt"));
        // OK gives the start toast, tells the engine "direct" and adds a state-0 row at a media
        // downloads uri.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        assertEquals("[rdp d1 direct]", engine.toString());
        assertTrue(listRow("asked.txt").startsWith("0 content://media/external_primary/downloads/"));
    }

    @Test
    public void promptCancelAndBackTellTheEngine() {
        enginePrompts(base + "/file", "text/plain", "no.txt", "d11");
        // Both the negative button and a cancel send CANCEL, and neither leaves a list row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        enginePrompts(base + "/file", "text/plain", "no.txt", "d12");
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals("[rdp d11 CANCEL, rdp d12 CANCEL]", engine.toString());
        assertNull(listRow("no.txt"));
    }

    @Test
    public void downloadToDeviceMakesMediaEntryListRowAndServiceRequest() throws Exception {
        where("SHARED_STORAGE");
        // Taken before the prompt to show that SHARED_STORAGE opens no dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        enginePrompts(base + "/file", "text/plain", "device.txt", "d2");
        assertEquals(before, ShadowDialog.getLatestDialog());
        // The only media row inserted in this test.
        Uri entry = DownloadsMediaStore.files.keySet().iterator().next();
        // State 0, path at the media row, provider 0, nothing written, size 20.
        assertEquals("0 " + entry + " 0 0 " + BODY.length, listRow("device.txt"));
        Intent enqueue = startedService();
        assertEquals("enqueueDownloadRequest", enqueue.getAction());
        // The request carries the media row as destination, the url and the prompt's cookie as a
        // header.
        PuffinDownloadRequest request = enqueue.getParcelableExtra("request");
        assertEquals(entry, request.destinationUri);
        assertEquals(base + "/file", request.uri.toString());
        assertEquals("c=1", request.headers.get("Cookie"));
        List<String> queue = queue();
        assertEquals(1, queue.size());
        // The queue row's id equals the intent's "id" extra, and its JSON escapes '/' as "\/".
        assertTrue(queue.get(0).startsWith(enqueue.getLongExtra("id", -1) + " {"));
        assertTrue(queue.get(0).contains("\"destinationUri\":\"" + entry.toString().replace("/", "\\/") + "\""));
        assertEquals(a.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serviceFetchesTheFileOverHttp() throws Exception {
        where("SHARED_STORAGE");
        enginePrompts(base + "/file", "text/plain", "fetched.txt", "d3");
        // The server sees a single request with no Range, the prompt's cookie and "UA".
        PuffinDownloadService service = runService(startedService());
        assertEquals(new String(BODY), fileText("fetched.txt"));
        assertEquals("[/file null null c=1 UA]", served.toString());
        assertTrue(notifications().contains("fetched.txt: " + a.getString(R.string.download_complete)));
        assertTrue(queue().isEmpty());
        // The foreground notification id comes from NotificationIdGenerator; the service stops
        // itself and shuts down its executor.
        assertEquals(NotificationIdGenerator.generate(-10, "Download"), shadowOf(service).getLastForegroundNotificationId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(service.executor.isShutdown());
    }

    @Test
    public void failedDownloadMarksTheListRowAndToasts() throws Exception {
        where("SHARED_STORAGE");
        List<Object> events = new ArrayList<>();
        // Counts DownloadsChangedEvents; the list is cleared after the prompt, so exactly one
        // comes from the service's failure.
        EventDispatcher.get(a.getApplicationContext()).register(new Object() {
            @EventSubscriber public void on(DownloadsChangedEvent e) { events.add(e); }
        });
        enginePrompts(base + "/missing", "text/plain", "missing.txt", "d4");
        events.clear();
        runService(startedService());
        // The 404 marks the row FAILED, toasts failure, posts a notification and empties the
        // queue.
        assertTrue(listRow("missing.txt").startsWith(DownloadState.FAILED.ordinal() + " "));
        assertEquals(a.getString(R.string.download_unsuccessful), ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
        assertTrue(notifications().contains("missing.txt: " + a.getString(R.string.download_unsuccessful)));
        assertTrue(queue().isEmpty());
    }

    @Test
    public void cloudDownloadIsRecordedFromTheEngineCallbacks() {
        where("DROPBOX");
        enginePrompts("https://site.test/big.zip", "application/zip", "big.zip", "d5");
        // A cloud destination tells the engine the provider name and starts no service.
        assertEquals("[rdp d5 DROPBOX]", engine.toString());
        BrowserClient client = BrowserClient.instance;
        // BEGIN creates the row: state 0, empty path, provider 1, nothing written, size 20.
        client.onBrowserClientSetDownloadStateNativeCallback("d5", "application/zip", "BEGIN", "", "");
        assertEquals("0  1 0 " + BODY.length, listRow("big.zip"));
        client.onBrowserClientSetDownloadStateNativeCallback("d5", "application/zip", "IN_MANGO", "", "");
        // The notification for the in-progress state names the provider in its text.
        String notice = notifications(AppComponents.instance.downloadNotifier.notificationManager).get(0);
        assertTrue(notice, notice.substring(notice.indexOf(": ")).contains("Dropbox"));
        // Total 10 at 50% gives a currentSize of 5 and a size of 10.
        client.onBrowserClientSetDownloadProgressNativeCallback("d5", 10, 50f);
        assertEquals(DownloadState.IN_PROGRESS_TO_CLOUD_STORAGE.ordinal() + "  1 5 10", listRow("big.zip"));
        // IN_CLOUD_STORAGE completes the row with the remote url as its path and 10 of 10 bytes.
        client.onBrowserClientSetDownloadStateNativeCallback("d5", "application/zip", "IN_CLOUD_STORAGE", "", "https://dropbox.test/big.zip");
        assertEquals("1 https://dropbox.test/big.zip 1 10 10", listRow("big.zip"));
        assertEquals(a.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(notifications(AppComponents.instance.downloadNotifier.notificationManager)
                .contains("big.zip (in Dropbox): " + a.getString(R.string.download_complete)));
    }

    @Test
    public void cloudDownloadTooLargeNamesFileAndProvider() {
        where("DROPBOX");
        enginePrompts("https://site.test/huge.iso", "application/zip", "huge.iso", "d7");
        BrowserClient client = BrowserClient.instance;
        client.onBrowserClientSetDownloadStateNativeCallback("d7", "application/zip", "BEGIN", "", "");
        // FAILED with E_FILE_TOO_LARGE toasts both the file and the provider, and marks the row
        // FAILED.
        client.onBrowserClientSetDownloadStateNativeCallback("d7", "application/zip", "FAILED", "E_FILE_TOO_LARGE", "");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.contains("huge.iso") && toast.contains("Dropbox"));
        assertTrue(listRow("huge.iso").startsWith(DownloadState.FAILED.ordinal() + " "));
    }

    @Test
    public void dataUrlIsSavedAsAFile() throws Exception {
        where("SHARED_STORAGE");
        // A data url is decoded and written at once: COMPLETE row, toast and notification,
        // "direct" to the engine, and no service started.
        enginePrompts("data:text/plain;base64,aGVsbG8=", "text/plain", "hello.txt", "d6");
        assertEquals("hello", fileText("hello.txt"));
        assertTrue(listRow("hello.txt").startsWith(DownloadState.COMPLETE.ordinal() + " content://media/"));
        assertEquals(a.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().contains("hello.txt: " + a.getString(R.string.download_complete)));
        assertEquals("[rdp d6 direct]", engine.toString());
        assertNull(startedService());
        // A charset before the base64 marker; a plain payload with percent-escapes.
        enginePrompts("data:text/plain;charset=utf-8;base64,aGVsbG8=", "text/plain", "charset.txt", "d13");
        enginePrompts("data:text/plain,hello%20world", "text/plain", "escaped.txt", "d14");
        assertEquals("hello", fileText("charset.txt"));
        assertEquals("hello world", fileText("escaped.txt"));
        // Full storage: the write fails, and so does the download.
        DownloadsMediaStore.full = true;
        // With full set, the write throws, the row is FAILED and the failure toast shows.
        enginePrompts("data:text/plain;base64,aGVsbG8=", "text/plain", "full.txt", "d15");
        assertTrue(listRow("full.txt").startsWith(DownloadState.FAILED.ordinal() + " "));
        assertEquals(a.getString(R.string.download_unsuccessful), ShadowToast.getTextOfLatestToast());
    }

    /** The engine ends a cloud download whose list row the user removed, and one it never began. */
    @Test
    public void cloudDownloadEndsWithoutItsListRow() {
        where("DROPBOX");
        BrowserClient client = BrowserClient.instance;
        // The row made by BEGIN is deleted before the engine reports completion, which must not
        // recreate it.
        enginePrompts("https://site.test/gone.zip", "application/zip", "gone.zip", "d16");
        client.onBrowserClientSetDownloadStateNativeCallback("d16", "application/zip", "BEGIN", "", "");
        DownloadDatabase.getInstance(false).getWritableDatabase().delete("downloads", null, null);
        client.onBrowserClientSetDownloadStateNativeCallback("d16", "application/zip", "IN_CLOUD_STORAGE", "", "https://dropbox.test/gone.zip");
        // d17 gets no BEGIN, so its completion finds no row and must not add one.
        enginePrompts("https://site.test/quick.zip", "application/zip", "quick.zip", "d17");
        client.onBrowserClientSetDownloadStateNativeCallback("d17", "application/zip", "IN_CLOUD_STORAGE", "", "https://dropbox.test/quick.zip");
        assertNull(listRow("gone.zip"));
        assertNull(listRow("quick.zip"));
    }

    /**
     * At the engine's connect, a download cut off after 10 bytes by the app's end resumes with
     * Range / If-Range and its list row completes; unfinished cloud downloads are marked failed.
     */
    @Test
    public void engineConnectResumesInterruptedDownloadsAndFailsStaleCloudOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the previous run left: the list row, the service's queue row at 10 bytes, the file's first 10 bytes.
        File file = new File(app.getCacheDir(), "resumed.txt");
        // The file holds the first 10 bytes that the earlier run wrote.
        Files.write(file.toPath(), Arrays.copyOf(BODY, 10));
        CloudFile direct = new CloudFile(base + "/file", "1", "text/plain", "resumed.txt", "UA", "", "", BODY.length, "r1", 0, false);
        DownloadDatabase.getInstance(false).insertDownloadDetailed(direct, Uri.fromFile(file).toString(), 0L, 1L, "UA", "resumed.txt");
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("User-Agent", "UA");
        // Request for the whole BODY, written to the same file.
        PuffinDownloadRequest request = new PuffinDownloadRequest(Uri.parse(base + "/file"), Uri.fromFile(file),
                Uri.parse(base + "/file"), "text/plain", "resumed.txt", true, headers, false, "t", BODY.length);
        // and a queued request whose list row is gone: the list has the service delete it.
        PuffinDownloadRequest orphan = new PuffinDownloadRequest(Uri.parse(base + "/missing"), Uri.fromFile(new File(app.getCacheDir(), "orphan")),
                Uri.parse(base + "/missing"), "text/plain", "orphan", false, headers, false, "t", -1);
        long orphanId;
        // Each enqueue starts the service; the two startedService calls below drain those starts
        // so the next one is the resume.
        try (DownloadScheduler scheduler = new DownloadScheduler(app)) {
            long id = scheduler.enqueue(request);
            // Records 10 bytes written and ETag "e1", which the resume sends as "bytes=10-" and
            // If-Range.
            scheduler.database.updateDownload(id, 10L, (long) BODY.length, "\"e1\"");
            // An update with nothing to write leaves the row.
            scheduler.database.updateDownload(id, null, null, null);
            orphanId = scheduler.enqueue(orphan);
        }
        startedService();
        startedService();
        // A cloud download that began but never finished.
        CloudFile cloud = new CloudFile("https://site.test/c.zip", "1", "application/zip", "stale.zip", "UA", "", "", 9, "r2", 0, false);
        cloud.provider = CloudFile.CloudProvider.DROPBOX;
        DownloadDatabase.getInstance(false).insertDownload(cloud, 1L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));

        // The engine's connect starts the resume, then a delete of the orphan, and marks the
        // unfinished cloud row FAILED.
        BrowserClient.instance.onClientDidConnectNativeCallback(0);
        Intent resume = startedService();
        assertEquals("resumeInterruptedDownload", resume.getAction());
        runService(resume);
        // The resumed request asks for the remaining 10 bytes, conditional on "e1".
        assertTrue(served.contains("/file bytes=10- \"e1\" null UA"));
        Intent delete = startedService();
        assertEquals("deleteDownloadRequest " + orphanId, delete.getAction() + " " + delete.getLongExtra("id", -1));
        // The file grows from 10 to the full 20 bytes.
        assertEquals(new String(BODY), new String(Files.readAllBytes(file.toPath())));
        assertTrue(listRow("resumed.txt").startsWith(DownloadState.COMPLETE.ordinal() + " "));
        assertTrue(listRow("stale.zip").startsWith(DownloadState.FAILED.ordinal() + " "));
    }

    /** A download cut off after 2000 of 3000 bytes resumes at the engine's connect from the 2000 bytes written. */
    @Test
    public void cutDownloadResumesFromWhatWasWritten() throws Exception {
        // A pattern repeating every 251 bytes, so bytes placed at the wrong offset fail the
        // comparison.
        for (int i = 0; i < CUT.length; i++) CUT[i] = (byte) (i % 251);
        where("SHARED_STORAGE");
        enginePrompts(base + "/cut", "text/plain", "cut.txt", "d10");
        // The first run stops after 2000 bytes, when the server drops the connection.
        runService(startedService());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        BrowserClient.instance.onClientDidConnectNativeCallback(0);
        runService(startedService());
        // The second request starts at the 2000 bytes written and carries the ETag.
        assertTrue(served.toString(), served.get(1).startsWith("/cut bytes=2000- \"e1\""));
        assertArrayEquals(CUT, Files.readAllBytes(new File(a.getCacheDir(), "cut.txt").toPath()));
        assertTrue(listRow("cut.txt").startsWith(DownloadState.COMPLETE.ordinal() + " "));
    }

    @Test
    public void promptRefusalsStartNothing() {
        // The app's delegate is kept so it can be restored after the refusing one has been used.
        ClientDelegate appDelegate = LemonUtilities.getDelegate();
        LemonUtilities.delegate = new ClientDelegate.DefaultClientDelegate() {
            @Override public boolean canDownload(boolean fromCloud) { return false; }
        };
        // A delegate that refuses downloads shows the not-supported dialog.
        enginePrompts(base + "/file", "text/plain", "refused.txt", "d8");
        LemonUtilities.delegate = appDelegate;
        assertEquals(a.getString(R.string.tv_dialog_download_not_supported_description),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Saving to an SD card when the device has only its primary storage.
        where("SD_CARD");
        // SD_CARD with only the primary volume shows the no-SD-card title. Only d9 reached the
        // engine, as "direct"; d8 sent nothing.
        enginePrompts(base + "/file", "text/plain", "sd.txt", "d9");
        assertEquals(a.getString(R.string.no_sd_card), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(listRow("refused.txt"));
        assertNull(listRow("sd.txt"));
        assertNull(startedService());
        assertEquals("[rdp d9 direct]", engine.toString());
    }
}
