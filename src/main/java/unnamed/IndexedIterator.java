/*
 * Iterator that steps a RangeIterator's position up to its limit and returns source elements by
 * index; remove always throws.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class IndexedIterator implements Iterator {
    @Override
    public final Object next() {
        // Casts this to RangeIterator, so any other subclass fails with ClassCastException on
        // next.
        RangeIterator iterator = (RangeIterator) this;
        int position = iterator.position;
        if (position >= iterator.limit) {
            throw new NoSuchElementException();
        }
        iterator.position = position + 1;
        return iterator.source.elementAt(position);
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
