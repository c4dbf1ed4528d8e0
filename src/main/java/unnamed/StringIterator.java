/*
 * Read-only iterator over a HeaderList's values, whose iterator is taken once at construction;
 * hasNext and next simply forward to it, and remove always throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;

public final class StringIterator implements Iterator<String> {

    public final Iterator<? extends String> delegate;

    public StringIterator(HeaderList headers) {
        super();
        this.delegate = headers.values.iterator();
    }

    @Override  // java.util.Iterator
    public final boolean hasNext() {
        return this.delegate.hasNext();
    }

    @Override  // java.util.Iterator
    public final String next() {
        return this.delegate.next();
    }

    @Override  // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
