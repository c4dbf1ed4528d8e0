// Stand-in for protobuf's ByteString iterator: walks source from position up to limit (exclusive).
package unnamed;

import java.util.Vector;

public class RangeIterator extends IndexedIterator {
    public final Vector source;
    public int position;
    public final int limit;

    public RangeIterator(Vector source, int position, int limit) {
        this.source = source;
        this.position = position;
        this.limit = limit;
    }

    @Override
    public boolean hasNext() {
        return position < limit;
    }
}
