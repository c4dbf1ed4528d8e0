// Stand-in for the support library's MediaMetadataCompat: a Bundle of metadata that parcels the way android.media.MediaMetadata reads it.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Parcel;

public final class MediaMetadataCompat {
    public static final String METADATA_KEY_TITLE = MediaMetadata.METADATA_KEY_TITLE;
    public static final String METADATA_KEY_ARTIST = MediaMetadata.METADATA_KEY_ARTIST;
    public static final String METADATA_KEY_ALBUM = MediaMetadata.METADATA_KEY_ALBUM;
    public static final String METADATA_KEY_ALBUM_ART = MediaMetadata.METADATA_KEY_ALBUM_ART;

    public final Bundle bundle;
    /** The framework MediaMetadata, made once by the user from this object's parcel. */
    public Object frameworkMetadata;

    public MediaMetadataCompat(Bundle newBundle) {
        bundle = new Bundle(newBundle);
    }

    /** Writes the metadata bundle, which is what MediaMetadata.CREATOR reads back. */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(bundle);
    }

    /** Builder. */
    public static final class Builder {
        public final Bundle bundle = new Bundle();

        public Builder() {
        }

        /** Puts a text value. */
        public Builder putString(String key, String value) {
            // This stub accepts any key. The support library's putString throws
            // IllegalArgumentException when the key is a known key of a non-text type, such as the
            // album-art key.
            bundle.putCharSequence(key, value);
            return this;
        }

        /** Puts a bitmap value. */
        public Builder putBitmap(String key, Bitmap value) {
            bundle.putParcelable(key, value);
            return this;
        }
    }
}
