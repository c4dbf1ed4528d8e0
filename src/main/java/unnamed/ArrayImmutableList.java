/*
 * Presents the first length slots of a backing array as a read-only list, using the given array as
 * is rather than a copy. get checks the index against length rather than the array size, so slots
 * past length stay hidden. copyIntoArray and the internal accessors expose that same array with
 * offset zero and no partial view.
 */
package unnamed;

public final class ArrayImmutableList extends ImmutableListBase {
    /**
     * Shared empty list over a zero-length array.
     */
    public static final ArrayImmutableList EMPTY = new ArrayImmutableList(0, new Object[0]);

    public final transient Object[] array;

    public final transient int length;

    public ArrayImmutableList(int length, Object[] objArr) {
        this.array = objArr;
        this.length = length;
    }

    @Override
    public final Object get(int i) {
        IndexChecks.checkElementIndex(i, this.length);
        Object element = this.array[i];
        // Throws NullPointerException if the slot holds null, so get never returns null.
        element.getClass();
        return element;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        Object[] source = this.array;
        int count = this.length;
        System.arraycopy(source, 0, objArr, 0, count);
        return count;
    }

    @Override
    public final int internalLength() {
        return this.length;
    }

    @Override
    public final int internalOffset() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
