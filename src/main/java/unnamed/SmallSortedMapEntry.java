/*
 * Key-value entry held by SortedArrayMap, ordered by its key. The key is fixed, while setValue
 * replaces the value only after the owning map's checkMutable call returns, which lets the map
 * refuse changes. equals and hashCode follow the Map.Entry contract, so these entries compare
 * equal to other Map.Entry types with equal keys and values.
 */
package unnamed;

import java.util.Map;

public final class SmallSortedMapEntry implements Map.Entry, Comparable {

    public final Comparable key;

    public Object value;

    public final SortedArrayMap map;

    public SmallSortedMapEntry(SortedArrayMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }

    @Override
    public final int compareTo(Object obj) {
        // Casts the argument, so comparing with anything that is not an entry throws
        // ClassCastException; entries sort exactly as their keys do.
        return this.key.compareTo(((SmallSortedMapEntry) obj).key);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Object ownKey = this.key;
        Object key = entry.getKey();
        if (ownKey == null) {
            if (key != null) {
                return false;
            }
        } else if (!ownKey.equals(key)) {
            return false;
        }
        Object ownValue = this.value;
        Object value = entry.getValue();
        // Null values match only null values.
        return ownValue == null ? value == null : ownValue.equals(value);
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        Comparable comparable = this.key;
        int keyHash = comparable == null ? 0 : comparable.hashCode();
        Object ownValue = this.value;
        // Key hash XOR value hash, with null counting as 0: key "a" (hash 97) with a null value
        // gives 97.
        return keyHash ^ (ownValue != null ? ownValue.hashCode() : 0);
    }

    @Override
    public final Object setValue(Object value) {
        int marker = SortedArrayMap.MARKER;
        this.map.checkMutable();
        Object previous = this.value;
        this.value = value;
        return previous;
    }

    @Override
    public final String toString() {
        return String.valueOf(this.key) + "=" + String.valueOf(this.value);
    }
}
