/*
 * Parses the engine's context-menu blob in one pass with a DataInputStream; a null array skips
 * parsing and leaves every default in place.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * What the engine sends with a context menu, read in this order (big-endian, strings as modified
 * UTF-8 with a two-byte length): int flags, int editFlags, boolean canCopy, boolean canPaste,
 * linkText, linkUrl, linkHref, imageUrl, selectedText, selection bounds in dip (left, top, right,
 * bottom as ints), long dataSize, position (x, y as ints). Fields the data does not reach keep
 * their defaults: empty strings, empty rect, 0.
 */
public final class ContextMenuInfo {
    public int flags;
    public int editFlags;
    public boolean canCopy;
    public boolean canPaste;
    public String linkText = "";
    public String linkUrl = "";
    public String linkHref = "";
    public String imageUrl = "";
    public String selectedText = "";
    public Rect selectionBounds = new Rect();
    public long dataSize;
    public Point position = new Point();

    public ContextMenuInfo(byte[] data) {
        if (data == null) {
            return;
        }
        // Reading stops at the first field the data cannot fill, and fields already read keep
        // their values.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            flags = in.readInt();
            editFlags = in.readInt();
            canCopy = in.readBoolean();
            canPaste = in.readBoolean();
            // With 10 bytes, flags, editFlags, canCopy and canPaste are read and the first readUTF
            // fails, so every string stays empty.
            linkText = in.readUTF();
            linkUrl = in.readUTF();
            linkHref = in.readUTF();
            imageUrl = in.readUTF();
            selectedText = in.readUTF();
            // All four ints are read before the Rect is made, so bounds that are cut short leave
            // the empty default rect rather than a partial one.
            selectionBounds = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
            dataSize = in.readLong();
            position = new Point(in.readInt(), in.readInt());
        } catch (IOException e) {
            // Short data: the rest keeps its defaults.
        }
    }
}
