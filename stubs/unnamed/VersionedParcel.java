// Stand-in for androidx.versionedparcelable's VersionedParcel: keyed fields over a Parcel, with shared reflection caches.
package unnamed;

import android.os.Parcelable;
import android.util.ArrayMap;

import java.lang.reflect.Method;

/**
 * Only the raw abstract reads and writes exist; androidx's keyed helpers, which seek a field id
 * and fall back to a default, are absent.
 */
public abstract class VersionedParcel {
    public final ArrayMap<String, Method> readCache;
    public final ArrayMap<String, Method> writeCache;
    public final ArrayMap<String, Class> classCache;

    public VersionedParcel(ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> classCache) {
        this.readCache = readCache;
        this.writeCache = writeCache;
        this.classCache = classCache;
    }

    public abstract void writeKey(int key);

    public abstract boolean seekToKey(int key);

    public abstract VersionedParcel createChild();

    public abstract boolean readBoolean();

    public abstract byte[] readByteArray();

    public abstract CharSequence readCharSequence();

    public abstract int readInt();

    public abstract <T extends Parcelable> T readParcelable();

    public abstract String readString();

    public abstract void writeBoolean(boolean value);

    public abstract void writeByteArray(byte[] b);

    public abstract void writeCharSequence(CharSequence value);

    public abstract void writeInt(int value);

    public abstract void writeParcelable(Parcelable value);

    public abstract void writeString(String value);
}
