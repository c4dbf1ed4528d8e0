/*
 * All state is static: one count and one map per process, shared by every caller and kept until
 * the process ends.
 */
package unnamed;

import java.util.HashMap;

/**
 * The open tabs: count numbers them, and the entry's store maps each tab id to its group.
 */
public final class TabRegistry {
    public static int count;
    public static final Entry entry = new Entry();

    public static final class Entry {
        public final HashMap<Integer, Integer> store = new HashMap<Integer, Integer>();
    }
}
