// Stand-in for androidx.arch.core's SafeIterableMap: a linked map kept in insertion order.
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> {
    public Entry<K, V> start;
    public Entry<K, V> end;
    // iterators in use
    public final WeakHashMap<Object, Boolean> iterators = new WeakHashMap<>();
    public int size;

    // The entry for key, or null.
    public Entry<K, V> get(K key) {
        Entry<K, V> entry = start;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    /**
     * Entries here compare by identity, unlike androidx's Entry, which defines equals and hashCode
     * over key and value.
     */
    public static class Entry<K, V> implements Map.Entry<K, V> {
        public final K key;
        public V value;
        public Entry<K, V> next;
        public Entry<K, V> previous;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }

    // Walks the entries from first to last.
    public class IteratorWithAdditions implements Iterator<Map.Entry<K, V>> {
        public Entry<K, V> current;
        public boolean beforeStart = true;

        @Override
        public boolean hasNext() {
            return beforeStart ? start != null : current != null && current.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (beforeStart) {
                beforeStart = false;
                current = start;
            } else {
                current = current != null ? current.next : null;
            }
            // Throws past the end, where androidx's IteratorWithAdditions returns null.
            if (current == null) {
                throw new NoSuchElementException();
            }
            return current;
        }
    }
}
