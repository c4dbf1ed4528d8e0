// Stand-in for a pool of live entries keyed by their observers; release(key) drops one.
package unnamed;

import java.util.HashSet;

public class ResourcePool {
    public final Entries entries = new Entries();

    public static class Entries extends HashSet<ResourceKey> {
        public void release(ResourceKey key) {
            remove(key);
        }
    }
}
