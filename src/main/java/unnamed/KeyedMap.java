package unnamed;

import java.util.HashMap;

/**
 * Instances kept per owner (an activity or another context).
 */
public class KeyedMap<K, V> extends HashMap<K, V> {
}
