/*
 * Downloads one entry's request over HTTP on whatever thread runs it, resuming from the entry's
 * saved byte offset with a Range header and writing the body to a file path or a content URI. Byte
 * counts start from the entry's stored sizes and are refined from the response headers before any
 * data is written. Every outcome goes to the listener cast to PuffinDownloadService: started once
 * the output is open, then progress at most once per interval, then either failure or a COMPLETE
 * state followed by a ServiceTask posted to the UI thread. The connection and both streams are
 * released in the finally block whatever the outcome.
 */
package com.fenvoro.puffindownloadmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.fenvoro.lemonade.LemonUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadEntry;
import unnamed.DownloadState;
import unnamed.ServiceTask;

/**
 * Runs one HTTP download for a DownloadEntry. It resumes from the job's stored offset, writes to a
 * file or a content URI, and reports each outcome to the listener. The listener must be a
 * PuffinDownloadService, because every callback casts it to that type.
 */
public final class DownloadTask implements Runnable {
    public final Context context;
    public final DownloadEntry task;

    public final DownloadListener listener;

    /**
     * Bytes counted so far, including the resumed offset on a 206 response; it is passed with
     * every callback.
     */
    public long downloadedBytes;
    /**
     * Expected total size, refined from Content-Length and reset to the counted bytes at the end
     * if the two differ.
     */
    public long totalBytes;
    /**
     * Minimum gap in milliseconds between two progress callbacks.
     */
    public final int updateIntervalMs;

    public DownloadTask(
            Context context,
            DownloadEntry task,
            DownloadListener listener) {
        this.context = context;
        this.task = task;
        this.listener = listener;

        this.updateIntervalMs = 1000;
        this.downloadedBytes = task.currentSize;
        this.totalBytes = task.totalSize;
    }

    @Override
    public void run() {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(task.request.uri.toString());
            // Local hosts are fetched without going through a proxy.
            if (url.getHost().equals("localhost") ||
                    url.getHost().equals("127.0.0.1")) {
                connection = (HttpURLConnection) url.openConnection(
                        Proxy.NO_PROXY);
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            // Starts at 0 so the first chunk read always triggers a progress callback.
            long lastProgressTime = 0;
            // Resume from the stored offset.
            if (task.currentSize != 0) {
                if (task.etag != null && !task.etag.isEmpty()) {
                    connection.setRequestProperty("If-Range", task.etag);
                }
                connection.setRequestProperty("Range", "bytes=" + task.currentSize + "-");
            }
            // Request headers are applied after Range, so a request header with the same name
            // replaces the one set above.
            for (Map.Entry<String, String> headerSet : task.request.headers.entrySet()) {
                connection.setRequestProperty(headerSet.getKey(),
                        headerSet.getValue());
            }
            int responseCode = connection.getResponseCode();
            String contentType;
            // When a size is already known, a non-empty content type must match the requested MIME
            // type ignoring case; a missing or empty content type is accepted.
            if (task.totalSize > 0) {
                contentType = connection.getContentType();
                if (!(contentType == null ||
                        contentType.isEmpty() ||
                        contentType.equalsIgnoreCase(task.request.mimeType))) {
                    ((PuffinDownloadService) listener).onDownloadFailed(
                            task, downloadedBytes, totalBytes, new Throwable("Content type mismatched"));
                    return;
                }
                this.totalBytes = task.totalSize;
            }
            String contentLength = connection.getHeaderField(
                    "Content-Length");
            if (contentLength != null) {
                // For a resumed request the length covers only the rest, so the offset is added:
                // 1000 stored bytes plus a Content-Length of 500 gives a total of 1500. A
                // non-numeric header throws and ends in the generic failure below.
                this.totalBytes = task.currentSize + Long.valueOf(contentLength).longValue();
            }
            String eTag = connection.getHeaderField("ETag");
            this.downloadedBytes = task.currentSize;
            boolean append = false;
            // A 200 response carries the whole body, so counting restarts at 0, the total is the
            // body length and the output is not appended. A 206 response continues the existing
            // output. Any other code fails and reports the code in the message.
            if (responseCode == 200) {
                // Example: with 1000 bytes stored and a 200 response of length 1500, counting
                // restarts at 0 and the total becomes 1500 rather than 2500.
                this.downloadedBytes = 0;
                if (contentLength != null) {
                    this.totalBytes = Long.valueOf(contentLength).longValue();
                }
            } else if (responseCode == 206) {
                append = true;
            } else {
                ((PuffinDownloadService) listener).onDownloadFailed(
                        task, downloadedBytes, totalBytes, new Throwable("responseCode=" + responseCode));
                return;
            }
            if ("content".equals(task.request.destinationUri.getScheme())) {
                ContentResolver resolver = this.context.getContentResolver();
                Uri uri = this.task.request.destinationUri;
                // Mode "w" writes a fresh body, "wa" appends after the bytes already stored.
                String mode = "w";
                if (append) {
                    mode = mode + "a";
                }
                output = resolver.openOutputStream(uri, mode);
            } else {
                output =
                        new FileOutputStream(new File(task.request.destinationUri.getPath()), append);
            }
            if (output == null) {
                ((PuffinDownloadService) listener).onDownloadFailed(
                        task, downloadedBytes, totalBytes, new Throwable("download file does not exist!"));
                return;
            }
            ((PuffinDownloadService) listener).onDownloadStarted(
                    task, downloadedBytes, totalBytes, eTag);
            input = connection.getInputStream();

            // Reads in 10240-byte chunks until end of stream; each chunk is written before it is
            // counted.
            byte[] buffer = new byte[10240];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
                this.downloadedBytes += read;
                // A stop request leaves without any further callback; the finally block still
                // closes the connection and streams.
                if (task.stopRequested) {
                    return;
                }
                // Report progress at most once per update interval.
                if (System.currentTimeMillis() -
                        lastProgressTime >= this.updateIntervalMs) {
                    lastProgressTime = System.currentTimeMillis();
                    if (!task.stopRequested) {
                        ((PuffinDownloadService) listener).onDownloadProgress(task,
                                downloadedBytes, totalBytes);
                    }
                }
            }
            // If the server's length was missing or wrong, the completion report uses the bytes
            // actually received as the total.
            if (downloadedBytes != totalBytes) {
                this.totalBytes = downloadedBytes;
            }
            if (!task.stopRequested) {
                PuffinDownloadService service = (PuffinDownloadService) listener;
                service.setDownloadState(task, downloadedBytes, totalBytes, DownloadState.COMPLETE);
                ThreadUtils.runOnUiThread(new ServiceTask(service, 0,
                        task));
            }
        } catch (Exception ex) {
            // Any exception, including a failed connection, read or write, is reported as a
            // failure with no cause unless the task was being stopped.
            if (!task.stopRequested) {
                ((PuffinDownloadService) listener).onDownloadFailed(
                        task, downloadedBytes, totalBytes, null);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            LemonUtilities.closeQuietly(input);
            LemonUtilities.closeQuietly(output);
        }
    }

    public interface DownloadListener {

    }
}
