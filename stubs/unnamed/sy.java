// Stand-in for androidx.arch.core's SafeIterableMap (obfuscated name sy): a linked map kept in insertion order.
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

public class sy<K, V> {
    // first and last entry
    public c<K, V> f;
    public c<K, V> g;
    // iterators in use
    public final WeakHashMap<Object, Boolean> h = new WeakHashMap<>();
    // size
    public int i;

    // The entry for key, or null.
    public c<K, V> g(K key) {
        c<K, V> entry = f;
        while (entry != null && !entry.f.equals(key)) {
            entry = entry.h;
        }
        return entry;
    }

    // key f, value g, next h, previous i
    public static class c<K, V> implements Map.Entry<K, V> {
        public final K f;
        public V g;
        public c<K, V> h;
        public c<K, V> i;

        public c(K key, V value) {
            this.f = key;
            this.g = value;
        }

        @Override
        public K getKey() {
            return f;
        }

        @Override
        public V getValue() {
            return g;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }
    }

    // Walks the entries from first to last.
    public class d implements Iterator<Map.Entry<K, V>> {
        public c<K, V> a;
        public boolean b = true;

        @Override
        public boolean hasNext() {
            return b ? f != null : a != null && a.h != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (b) {
                b = false;
                a = f;
            } else {
                a = a != null ? a.h : null;
            }
            if (a == null) {
                throw new NoSuchElementException();
            }
            return a;
        }
    }
}
