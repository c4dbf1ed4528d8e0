/*
 * Describes one download as an immutable value: source, destination and page URIs, MIME type,
 * title, notification and incognito flags, HTTP headers, an optional tag and an expected size. It
 * crosses process or component boundaries as a Parcelable, where writeToParcel and CREATOR must
 * read and write the fields in the same order. It can also be built from a JSON string by
 * fromJson, which substitutes defaults for optional keys. putJsonValue writes null values as
 * JSONObject.NULL when building such JSON.
 */
package com.fenvoro.puffindownloadmanager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class PuffinDownloadRequest implements Parcelable {
    public final Uri uri;
    public final Uri destinationUri;
    public final Uri webpageDownloadUri;
    public final String mimeType;
    public final String title;
    public final boolean showNotification;
    public final Map<String, String> headers;
    public final boolean incognito;
    public final String tag;
    /**
     * Uses -1 for an unknown size, the default fromJson and the interrupted-download restart both
     * use.
     */
    public final long size;

    /**
     * The header map is stored as given, so the caller's map and this request share it.
     */
    public PuffinDownloadRequest(Uri uri, Uri destinationUri, Uri webpageDownloadUri, String mimeType, String title, boolean showNotification, ArrayMap<String, String> headers, boolean incognito, String tag, long size) {
        this.uri = uri;
        this.destinationUri = destinationUri;
        this.webpageDownloadUri = webpageDownloadUri;
        this.mimeType = mimeType;
        this.title = title;
        this.showNotification = showNotification;
        this.headers = headers;
        this.incognito = incognito;
        this.tag = tag;
        this.size = size;
    }

    // Not meant to be used; always fails.
    public PuffinDownloadRequest() {
        throw null;
    }

    /**
     * With org.json, putting a plain null removes the key, whereas JSONObject.NULL keeps the key
     * present as an explicit null, which fromJson's isNull checks read as absent.
     */
    public static void putJsonValue(JSONObject jsonObject, String key, Object value) throws JSONException {
        if (value == null) {
            jsonObject.put(key, JSONObject.NULL);
        } else {
            jsonObject.put(key, value);
        }
    }

    /**
     * Returns null instead of throwing on any JSONException, such as malformed text or a missing
     * required key.
     */
    public static PuffinDownloadRequest fromJson(String s) {
        PuffinDownloadRequest result = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // The three URI keys are required; getString throws when any of them is missing,
            // giving a null result.
            Uri uri = Uri.parse(jsonObject.getString("uri"));
            Uri destinationUri = Uri.parse(jsonObject.getString("destinationUri"));
            Uri webpageDownloadUri = Uri.parse(jsonObject.getString("webpageDownloadUri"));
            ArrayMap<String, String> headers = new ArrayMap<>();

            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // yields a null string.
            String mimeType = !jsonObject.isNull("mimeType") ? jsonObject.getString("mimeType") : null;
            String title = !jsonObject.isNull("title") ? jsonObject.getString("title") : null;
            // The flags and size are tested with has, so a missing key gives false or -1.
            boolean showNotification = jsonObject.has("showNotification") ? jsonObject.getBoolean("showNotification") : false;
            boolean incognito = jsonObject.has("incognito") ? jsonObject.getBoolean("incognito") : false;
            String tag = !jsonObject.isNull("tag") ? jsonObject.getString("tag") : null;
            long size = jsonObject.has("size") ? jsonObject.getLong("size") : -1;

            // Headers are optional. When present they must form a JSON object, and every entry is
            // copied into the map.
            if (jsonObject.has("headers")) {
                JSONObject headerObject = jsonObject.getJSONObject("headers");
                Iterator<String> keys = headerObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, headerObject.getString(key));
                }
            }
            result = new PuffinDownloadRequest(uri, destinationUri, webpageDownloadUri, mimeType,
                    title, showNotification, headers, incognito, tag, size);
        } catch (JSONException ignored) {

        }
        return result;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three URIs, MIME type, title, notification
     * byte, header count followed by key/value pairs, incognito byte, tag and size. Any field
     * change must be mirrored on both sides.
     */
    public static final Creator<PuffinDownloadRequest> CREATOR = new Creator<PuffinDownloadRequest>() {
        @Override
        public PuffinDownloadRequest createFromParcel(Parcel in) {
            Uri uri = Uri.CREATOR.createFromParcel(in);
            Uri destinationUri = Uri.CREATOR.createFromParcel(in);
            Uri webpageDownloadUri = Uri.CREATOR.createFromParcel(in);
            String mimeType = in.readString();
            String title = in.readString();
            // Any nonzero byte reads as true.
            boolean showNotification = in.readByte() > 0;
            int headerSize = in.readInt();
            ArrayMap<String, String> headers = new ArrayMap<>();
            for (int i = 0; i < headerSize; i++) {
                headers.put(in.readString(), in.readString());
            }
            boolean incognito = in.readByte() > 0;
            String tag = in.readString();
            long size = in.readLong();
            return new PuffinDownloadRequest(uri, destinationUri, webpageDownloadUri, mimeType,
                    title, showNotification, headers, incognito, tag, size);
        }

        @Override
        public PuffinDownloadRequest[] newArray(int size) {
            return new PuffinDownloadRequest[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The three URIs and the header map must be non-null here, since they are dereferenced
     * directly.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        uri.writeToParcel(dest, flags);
        destinationUri.writeToParcel(dest, flags);
        webpageDownloadUri.writeToParcel(dest, flags);
        dest.writeString(mimeType);
        dest.writeString(title);
        dest.writeByte((byte) (showNotification ? 1 : 0));
        // The count is written before the pairs so that the reader knows how many pairs follow.
        dest.writeInt(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeByte((byte) (incognito ? 1 : 0));
        dest.writeString(tag);
        dest.writeLong(size);
    }
}
