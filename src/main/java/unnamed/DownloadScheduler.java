/*
 * Queues a download request for the download service. enqueue writes the request as JSON, with a
 * timestamp, into the downloads table, then starts the service in the foreground with the new row
 * id and the request itself. The row lets the request be resumed later, and the id ties the
 * service's entry to that row. close closes the database helper once the enqueue calls are done.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a request to the download service: the request is queued in the service's store
 * (DownloadDatabaseHelper) as JSON, so that it can be resumed after an interruption, and the
 * service is started with "enqueueDownloadRequest" under the queued id.
 */
public final class DownloadScheduler implements AutoCloseable {
    public final Context context;
    public final DownloadDatabaseHelper database;

    public DownloadScheduler(Context context) {
        this.context = context;
        this.database = new DownloadDatabaseHelper(context);
    }

    public final long enqueue(PuffinDownloadRequest request) {
        ContentValues values = new ContentValues();
        // toJson runs before the insert, so a request that cannot be serialized never gets a row
        // and never starts the service; a null uri, destination or page uri throws
        // NullPointerException here.
        values.put("request", toJson(request));
        values.put("time", System.currentTimeMillis());
        long id = database.getWritableDatabase().insert("downloads", null, values);
        Intent intent = new Intent(context, PuffinDownloadService.class);
        intent.setAction("enqueueDownloadRequest");
        intent.putExtra("id", id);
        // The request also travels in the intent, so its type must be one that putExtra accepts.
        intent.putExtra("request", request);
        // startForegroundService obliges the service to call startForeground within a few seconds,
        // or the system stops it.
        context.startForegroundService(intent);
        return id;
    }

    /** The keys PuffinDownloadRequest.fromJson reads. */
    public static String toJson(PuffinDownloadRequest request) {
        // Each key must match what fromJson reads; a renamed key would leave rows written earlier
        // unreadable.
        JSONObject json = new JSONObject();
        try {
            PuffinDownloadRequest.putJsonValue(json, "uri", request.uri.toString());
            PuffinDownloadRequest.putJsonValue(json, "destinationUri", request.destinationUri.toString());
            PuffinDownloadRequest.putJsonValue(json, "webpageDownloadUri", request.webpageDownloadUri.toString());
            PuffinDownloadRequest.putJsonValue(json, "mimeType", request.mimeType);
            PuffinDownloadRequest.putJsonValue(json, "title", request.title);
            PuffinDownloadRequest.putJsonValue(json, "showNotification", request.showNotification);
            PuffinDownloadRequest.putJsonValue(json, "incognito", request.incognito);
            PuffinDownloadRequest.putJsonValue(json, "tag", request.tag);
            PuffinDownloadRequest.putJsonValue(json, "size", request.size);
            JSONObject headers = new JSONObject();
            // Headers become a nested object; names cannot repeat because they come from a map,
            // and a null value removes its key under JSONObject.put.
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
            json.put("headers", headers);
        } catch (JSONException e) {
            // Rethrown unchecked so that enqueue need not declare it; no row is written in that
            // case.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    @Override
    public final void close() {
        database.close();
    }
}
