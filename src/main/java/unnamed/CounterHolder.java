/*
 * Holds an empty int-keyed count map and the default cache, both set once when the object is
 * built.
 */
package unnamed;

import android.util.SparseIntArray;

public final class CounterHolder {

    public final SparseIntArray counts;

    public final Cache cache;

    public CounterHolder() {
        this.counts = new SparseIntArray();
        this.cache = CacheDefaults.INSTANCE;
    }
}
