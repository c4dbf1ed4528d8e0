/*
 * Writes and reads a keyed record stream over an Android Parcel. Each record begun by writeKey
 * starts with a size slot and the key, and the next writeKey patches the previous record's size.
 * seekToKey skips record by record between startPosition and endPosition, leaving the parcel at a
 * matching record's payload, and createChild bounds a nested reader to the current record.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

public final class VersionedParcelImpl extends VersionedParcel {

    public final Parcel parcel;

    public final int startPosition;

    public final int endPosition;

    public int position;

    public final String indent;

    /**
     * Parcel offset of each written key's size slot, used by patchSize.
     */
    public final SparseIntArray offsets = new SparseIntArray();

    /**
     * Key of the record being written, or -1 before the first writeKey.
     */
    public int currentKey = -1;

    /**
     * Key of the record last read by seekToKey, or -1 before any.
     */
    public int nextKey = -1;

    public VersionedParcelImpl(Parcel parcel) {
        // Covers from the parcel's current position to its data size, with no indent and new empty
        // caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(),
                new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    @Override
    public final void writeKey(int key) {
        // Closes the previous record before the new one's header is written.
        patchSize();
        this.currentKey = key;
        this.offsets.put(key, this.parcel.dataPosition());
        writeInt(0); // to be patched in patchSize
        writeInt(key);
    }

    public final void patchSize() {
        if (this.currentKey >= 0) {
            int position = offsets.get(currentKey);
            int size = this.parcel.dataPosition();
            this.parcel.setDataPosition(position);
            // The size counts from the size slot to the current end, header included: a record
            // starting at 100 with 12 payload bytes gives 120 - 100 = 20.
            this.parcel.writeInt(size - position); // patch the size value
            this.parcel.setDataPosition(size);
        }
    }

    @Override
    public final boolean seekToKey(int key) {
        while (position < endPosition) {
            if (nextKey == key) {
                return true;
            }

            // Keys are compared as decimal strings, so 10 sorts before 9; seeking stops once the
            // last key read sorts after the wanted one.
            if (String.valueOf(this.nextKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }

            int size;

            parcel.setDataPosition(position);
            size = parcel.readInt();
            nextKey = parcel.readInt();
            // After the two reads, the parcel sits at this record's payload, which is where a
            // match leaves it.
            position += size;
        }

        return nextKey == key;
    }

    public VersionedParcelImpl(Parcel parcel, int startPosition, int endPosition, String indent,
                           ArrayMap<String, Method> readCache,
                           ArrayMap<String, Method> writeCache,
                           ArrayMap<String, Class> classCache
    ) {
        super(readCache, writeCache, classCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = this.startPosition;
        this.indent = indent;
    }

    @Override
    public final VersionedParcelImpl createChild() {
        // The child starts at the current data position and ends at the range's end if nothing was
        // sought yet, otherwise at the end of the current record; it shares the caches.
        return new VersionedParcelImpl(this.parcel, parcel.dataPosition(),
                position == startPosition ? endPosition : position,
                this.indent + "  ", readCache, writeCache, classCache);
    }

    @Override
    public final boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public final byte[] readByteArray() {
        int len = this.parcel.readInt();
        // A negative length, as writeByteArray writes for null, reads back as null.
        if (len < 0) {
            return null;
        }
        byte[] b = new byte[len];
        this.parcel.readByteArray(b);
        return b;
    }

    @Override
    public final CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }


    @Override
    public final int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        return this.parcel.readParcelable(VersionedParcelImpl.class.getClassLoader());
    }

    @Override
    public final String readString() {
        return this.parcel.readString();
    }

    @Override
    public final void writeBoolean(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public final void writeByteArray(byte[] b) {
        if (b != null) {
            this.parcel.writeInt(b.length);
            this.parcel.writeByteArray(b);
        } else {
            this.parcel.writeInt(-1);
        }
    }

    @Override
    public final void writeCharSequence(CharSequence value) {
        TextUtils.writeToParcel(value, this.parcel, 0);
    }

    @Override
    public final void writeInt(int val) {
        this.parcel.writeInt(val);
    }

    @Override
    public final void writeParcelable(Parcelable value) {
        this.parcel.writeParcelable(value, 0);
    }

    @Override
    public final void writeString(String value) {
        this.parcel.writeString(value);
    }
}
