/*
 * copyOf copies the collection into an array once, checks every slot, and wraps it. get and size
 * only read that array, and the add, set and remove methods inherited from AbstractList throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;

/**
 * A list fixed at creation: copyOf takes a snapshot of a collection, and the list can't be changed
 * afterwards. Null elements are refused.
 */
public final class FrozenList<E> extends AbstractList<E> {
    private final Object[] elements;

    private FrozenList(Object[] elements) {
        this.elements = elements;
    }

    public static <E> FrozenList<E> copyOf(Collection<? extends E> collection) {
        Object[] array = collection.toArray();
        for (int i = 0; i < array.length; i++) {
            // The first null aborts the copy. For example, [a, null] fails with "at index 1".
            if (array[i] == null) {
                throw new NullPointerException("at index " + i);
            }
        }
        return new FrozenList<>(array);
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        return (E) elements[index];
    }

    @Override
    public int size() {
        return elements.length;
    }
}
