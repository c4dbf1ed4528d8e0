// Stand-in for Guava's ImmutableList: a read-only list whose subclasses expose their backing array.
package unnamed;

import java.util.AbstractList;

public abstract class ImmutableListBase extends AbstractList {
    public abstract int copyIntoArray(Object[] dst);

    public abstract int internalLength();

    public abstract int internalOffset();

    public abstract boolean isPartialView();

    public abstract Object[] internalArray();
}
