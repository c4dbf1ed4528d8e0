/*
 * Starts downloads and follows their progress. startDownload writes a data URL's payload straight
 * into a new MediaStore Downloads entry, and hands any other URL to the download service through
 * DownloadScheduler, recording each download in DownloadDatabase and keying the service id in
 * downloads; start passes cloud-provider saves to the page instead. Service broadcasts then reach
 * onDownloadAdded, onDownloadUpdated and onDownloadRemoved, which look up the tracked entry to
 * update its database row, post DownloadsChangedEvent, show toasts and scan finished files.
 * createDownloadUri picks the volume and creates the entry, and getFileName reads back the name it
 * got.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;

public final class DownloadManagerImpl implements DownloadManager, UpdateReceiver.UpdateListener {
    /**
     * Maps a download service id to its TrackedDownload. Every put and remove is synchronized on
     * this map.
     */
    public final ArrayMap downloads = new ArrayMap();

    public final Context context;
    public final Notifier notifier;

    public DownloadManagerImpl(Context context, Notifier notifier) {
        new Handler();
        this.context = context;
        this.notifier = notifier;
        // Progress from the download service arrives as broadcasts with this action and is routed
        // to the onDownload* callbacks. The receiver is not exported: only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new UpdateReceiver(this), new IntentFilter("PuffinDownloadServiceUpdate"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new UpdateReceiver(this), new IntentFilter("PuffinDownloadServiceUpdate"));
        }
    }

    @Override
    public final void onDownloadRemoved(long id) {
        // Under the map lock, a tracked id tells the browser's state helper that a download
        // finished, but only when a BrowserClient instance exists; the id is removed whether or
        // not it was tracked.
        synchronized (this.downloads) {
            TrackedDownload e = (TrackedDownload) this.downloads.getOrDefault(Long.valueOf(id), null);
            if (e != null) {
                BrowserClient browserClient = BrowserClient.instance;
                if (browserClient != null) {
                    browserClient.stateHelper.onDownloadFinished();
                }
            }
            this.downloads.remove(Long.valueOf(id));
        }
    }

    @Override
    public final void onDownloadUpdated(long id, long currentSize, long totalSize, DownloadState state) {
        // Updates for ids not in downloads are ignored; for a tracked one, its internal flag
        // chooses which DownloadDatabase instance holds its row.
        if (this.downloads.containsKey(Long.valueOf(id))) {
            TrackedDownload e = (TrackedDownload) this.downloads.getOrDefault(Long.valueOf(id), null);
            boolean internal = e.internal;
            DownloadDatabase.getInstance(internal).updateDownload(e.record.downloadId, currentSize, totalSize, state, null);
            String.valueOf(e.record.downloadId);
            this.notifier.post(new DownloadsChangedEvent());
            // COMPLETE scans the record's message path unless internal and shows the complete
            // toast; FAILED shows the unsuccessful toast; any other state only updates the row and
            // posts the event.
            if (state == DownloadState.COMPLETE) {
                if (!internal) {
                    new MediaScannerClient(this.context, e.record.message, e.record.mimeType);
                }
                Toast.makeText(this.context, this.context.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
            } else if (state == DownloadState.FAILED) {
                Toast.makeText(this.context, this.context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onDownloadAdded(long id, PuffinDownloadRequest request) {
        // Adopts a service download not tracked yet by finding its record by destination and page
        // URI, first in getInstance(false), then in getInstance(true); the stored internal flag is
        // true only when the second lookup found it.
        if (!this.downloads.containsKey(Long.valueOf(id))) {
            TrackedDownload info = null;
            boolean unshared = false;
            DownloadRecord record = DownloadDatabase.getInstance(false).getDownloadByPathAndUri(request.destinationUri.toString(), request.webpageDownloadUri);
            if (record == null) {
                unshared = true;
                record = DownloadDatabase.getInstance(true).getDownloadByPathAndUri(request.destinationUri.toString(), request.webpageDownloadUri);
            }
            if (record != null) {
                info = new TrackedDownload(unshared, record);
                synchronized (this.downloads) {
                    this.downloads.put(Long.valueOf(id), info);
                }
                return;
            }
            // With no matching record in either database, the service is asked through the
            // deleteDownloadRequest action to drop the request with this id.
            try (SQLiteOpenHelper helper = new DownloadDatabaseHelper(this.context)) {
                request.webpageDownloadUri.toString();
                Intent intent = new Intent(this.context, PuffinDownloadService.class);
                intent.setAction("deleteDownloadRequest");
                intent.putExtra("id", id);
                this.context.startService(intent);
            }
        }
    }

    @Override
    public final void startDownload(CloudFile cloudFile, PuffinPage page, Activity activity) {
        byte[] decode;
        boolean handled = false;
        Uri allTypeUri = Uri.parse(cloudFile.url);
        if (allTypeUri.getScheme().equals("data")) {
            // A data URL, its percent-escapes decoded, splits at the first comma into header and
            // payload. A header ending in ";base64", such as "text/plain;base64" or
            // "text/plain;charset=x;base64", marks a base64 payload.
            String[] split = allTypeUri.getSchemeSpecificPart().split(",", 2);
            if (split.length == 2) {
                String header = split[0];
                String data = split[1];
                if (header.toLowerCase().endsWith(";base64")) {
                    try {
                        decode = Base64.decode(data, Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        decode = null;
                    }
                } else {
                    // A payload that is not base64 is written as its decoded text in the platform
                    // default charset.
                    decode = data.getBytes();
                }
                // A failed base64 decode gives a length of 0, but it also skips createDownloadUri,
                // so that case ends at the unsuccessful toast.
                int length = decode != null ? decode.length : 0;
                String title = cloudFile.title;
                String name = title.isEmpty() ? "unknown" : title;
                // A cloudFile.state equal to 3 asks createDownloadUri for a volume other than
                // external_primary.
                Uri createDownloadUri = decode != null ? createDownloadUri(cloudFile.state == 3, name, cloudFile.mimeType, activity) : null;
                if (createDownloadUri == null) {
                    Toast.makeText(this.context, this.context.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                } else {
                    // The name MediaStore actually stored, which can differ from name when
                    // createDownloadUri retried with a timestamp suffix.
                    String fileName = getFileName(createDownloadUri);
                    long currentTimeMillis = System.currentTimeMillis();
                    OutputStream outputStream = null;
                    DownloadState state = DownloadState.COMPLETE;
                    try {
                        outputStream = this.context.getContentResolver().openOutputStream(createDownloadUri);
                        outputStream.write(decode);
                    } catch (Exception e) {
                        // A write failure, such as full storage, records the download as FAILED
                        // and is shown as unsuccessful.
                        e.printStackTrace();
                        state = DownloadState.FAILED;
                    } finally {
                        LemonUtilities.closeQuietly(outputStream);
                    }
                    // The shared flag chooses the database instance and, when false, makes the
                    // written file be scanned; the record is inserted with the decoded length and
                    // then updated to the final state.
                    boolean shared = cloudFile.shared;
                    DownloadDatabase database = DownloadDatabase.getInstance(shared);
                    long size = length;
                    DownloadRecord record = database.insertDownloadDetailed(cloudFile, createDownloadUri.toString(), size, currentTimeMillis, "", fileName);
                    database.updateDownload(record.downloadId, size, null, state, null);
                    if (!shared) {
                        new MediaScannerClient(this.context, createDownloadUri.toString(), cloudFile.mimeType);
                    }
                    String.valueOf(record.downloadId);
                    this.notifier.post(new DownloadsChangedEvent());
                    // The notification id is the start time truncated to int, and the state is
                    // passed as its ordinal.
                    DownloadNotifications.show(this.context, (int) currentTimeMillis, state.ordinal(), null, null, createDownloadUri, cloudFile.shared, currentTimeMillis, fileName);
                    Toast.makeText(this.context, this.context.getString(state == DownloadState.COMPLETE ? R.string.download_complete : R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                }
            }
            // Set for every data URL, even when the split or the write failed, so a data URL never
            // falls through to the download service.
            handled = true;
        }
        if (!handled) {
            BrowserClient browserClient = BrowserClient.instance;
            Uri uri;
            // The URL is rewritten by the browser's state helper with the file's flags and cookie
            // when a client exists; an empty result or no client keeps the original URL.
            if (browserClient != null) {
                StateHelper resolver = browserClient.stateHelper;
                String resolvedUrl = resolver.resolve(cloudFile.flags, cloudFile.cookie, cloudFile.url);
                if (!resolvedUrl.isEmpty()) {
                    uri = Uri.parse(resolvedUrl);
                } else {
                    uri = null;
                }
            } else {
                uri = null;
            }
            Uri source = uri == null ? Uri.parse(cloudFile.url) : uri;
            String mimeType = cloudFile.mimeType;
            if (mimeType.isEmpty()) {
                // The extension is the text after the last dot; with no dot, lastIndexOf returns
                // -1 and the whole title is looked up, so "report.pdf" looks up "pdf" while
                // "report" looks up "report", and the lookup can return null.
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(cloudFile.title.substring(cloudFile.title.lastIndexOf(".") + 1));
            }
            String title = cloudFile.title;
            // An empty title lets URLUtil.guessFileName derive a name from the URL and MIME type.
            String name = title.isEmpty()
                    ? URLUtil.guessFileName(cloudFile.url, null, mimeType)
                    : title;
            Uri destination = createDownloadUri(cloudFile.state == 3, name, mimeType, activity);
            if (destination == null) {
                Toast.makeText(activity, activity.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
            } else {
                String fileName = getFileName(destination);
                String userAgent = page.nativeGetUserAgent();
                // The copy carries the stored file name and the resolved MIME type, leaving the
                // caller's CloudFile unchanged.
                CloudFile fileCopy = new CloudFile(cloudFile);
                fileCopy.title = fileName;
                fileCopy.mimeType = mimeType;
                long currentTimeMillis = System.currentTimeMillis();
                // The record is inserted with size 0 before the service request exists; the
                // service's progress broadcasts fill in sizes through onDownloadUpdated.
                DownloadRecord record = DownloadDatabase.getInstance(fileCopy.shared).insertDownloadDetailed(fileCopy, destination.toString(), 0L, currentTimeMillis, userAgent, fileName);
                source.toString();
                PuffinDownloadRequest download = null;
                try {
                    Uri pageUri = Uri.parse(fileCopy.url);
                    ArrayMap requestHeaders = new ArrayMap<>();
                    // The tag, DownloadManagerImpl#<record id>, ties the service request to its
                    // database record.
                    String tag = DownloadManagerImpl.class.getSimpleName() + "#" + record.downloadId;
                    requestHeaders.put("Cookie", fileCopy.cookie);
                    requestHeaders.put("Referer", fileCopy.referrer);
                    requestHeaders.put("User-Agent", userAgent);
                    // Any exception while building the request leaves download null and ends at
                    // the unsuccessful toast.
                    download = new PuffinDownloadRequest(source, destination, pageUri, fileCopy.mimeType, fileName, true, requestHeaders, fileCopy.shared, tag, fileCopy.size);
                } catch (Exception ignored) {
                }
                if (download == null) {
                    Toast.makeText(activity, activity.getString(R.string.download_unsuccessful), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                    long downloadId;
                    try (DownloadScheduler downloadScheduler = new DownloadScheduler(this.context)) {
                        // The scheduler is closed right after enqueue; the id it returns keys the
                        // tracked entry, so later broadcasts for that id find it.
                        downloadId = downloadScheduler.enqueue(download);
                    }
                    String.valueOf(record.downloadId);
                    this.notifier.post(new DownloadsChangedEvent());
                    synchronized (this.downloads) {
                        this.downloads.put(Long.valueOf(downloadId), new TrackedDownload(fileCopy.shared, record));
                    }
                }
            }
        }
        // Every path, failures included, ends by reporting the file id to the page with "direct",
        // while start reports the provider's name.
        page.rdp(cloudFile.fileId, "direct");
    }

    /**
     * A cloud download is done by the engine: the file is kept under the engine's download id, so
     * that the engine's state and progress callbacks (AppLifecycleManager) record it in the
     * download list, and the engine is told the provider to store it with.
     */
    @Override
    public final void start(CloudFile cloudFile, CloudFile.CloudProvider provider, PuffinPage page) {
        DownloadNotifier downloadNotifier = AppComponents.instance.downloadNotifier;
        DownloadNotifier.Entry entry = new DownloadNotifier.Entry();
        entry.file = cloudFile;
        entry.inMemory = cloudFile.shared;
        // Registered under the file id before page.rdp is called, so the entry exists when the
        // engine's callbacks look it up; inMemory copies the shared flag.
        synchronized (downloadNotifier.entries) {
            downloadNotifier.entries.put(cloudFile.fileId, entry);
        }
        page.rdp(cloudFile.fileId, provider.name());
    }

    /**
     * Reads the _data path for the URI and returns its last segment; returns an empty string when
     * there is no row, the column is missing or the query throws.
     */
    public final String getFileName(Uri uri) {
        ContentResolver contentResolver = this.context.getContentResolver();
        String name = "";
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
                name = new File(cursor.getString(columnIndexOrThrow)).getName();
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Returns null when there is no external volume. With external set, at least two volumes are
     * needed, else an alert names the file and null is returned; the first volume not named
     * external_primary in iteration order is then used.
     */
    public final Uri createDownloadUri(boolean external, String name, String mimeType, Activity activity) {
        String volumeName = "external_primary";
        Set<String> volumes = MediaStore.getExternalVolumeNames(this.context);
        if (volumes.size() == 0) {
            return null;
        }
        if (external) {
            if (volumes.size() <= 1) {
                String message = this.context.getString(R.string.cannot_start_downloading) + " " + name;
                new AlertBuilder(activity).setTitle(this.context.getString(R.string.no_sd_card)).setMessage(message).setPositiveButton(R.string.alert_dialog_ok, null).show();
                return null;
            }
            Iterator<String> it = volumes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                String volume = it.next();
                if (!"external_primary".equals(volume)) {
                    volumeName = volume;
                    break;
                }
            }
        }
        Uri downloadUri = MediaStore.Downloads.getContentUri(volumeName);
        ContentResolver resolver = this.context.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", name);
        contentValues.put("_display_name", name);
        contentValues.put("mime_type", mimeType);
        Uri uri = null;
        try {
            uri = resolver.insert(downloadUri, contentValues);
        } catch (Exception e) {
        }
        // A failed insert is retried once without the MIME type and with a timestamp put before
        // the last '.' (char 46): "photo.jpg" becomes "photo - <yyyy-MM-dd'T'HHmmss.SSS>.jpg", and
        // a name without a dot gets the suffix at its end.
        if (uri == null) {
            String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSS").format(Calendar.getInstance().getTime());
            int position = name.lastIndexOf(46);
            if (position == -1) {
                position = name.length();
            }
            name = name.substring(0, position) + " - " + timestamp + name.substring(position);
            contentValues.clear();
            contentValues.put("title", name);
            contentValues.put("_display_name", name);
            try {
                uri = resolver.insert(downloadUri, contentValues);
            } catch (Exception e2) {
            }
        }
        if (uri == null) {
            return null;
        }
        try {
            // Opening and closing a stream once creates the file at the new URI; an IOException
            // here still returns the URI.
            resolver.openOutputStream(uri).close();
            return uri;
        } catch (IOException e3) {
            return uri;
        }
    }

    /**
     * Pairs a database record with the flag that chose its DownloadDatabase instance; when true, a
     * completed download is not media-scanned.
     */
    public static final class TrackedDownload {
        public final boolean internal;
        public final DownloadRecord record;

        public TrackedDownload(boolean internal, DownloadRecord record) {
            this.internal = internal;
            this.record = record;
        }
    }

    /**
     * Connects to the media scanner as soon as it is built, scans the path with its MIME type once
     * connected, and disconnects when the scan completes, so callers need not keep a reference.
     */
    public static final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public final String path;
        public final String mimeType;
        public final MediaScannerConnection connection;

        public MediaScannerClient(Context context, String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
            MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context, this);
            this.connection = mediaScannerConnection;
            mediaScannerConnection.connect();
        }

        @Override
        public final void onMediaScannerConnected() {
            this.connection.scanFile(this.path, this.mimeType);
        }

        @Override
        public final void onScanCompleted(String path, Uri uri) {
            this.connection.disconnect();
        }
    }
}
