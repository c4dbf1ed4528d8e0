// Stand-in for an androidx component owner (obfuscated name lz): q() is its lifecycle.
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

public interface lz {
    LifecycleRegistry q();
}
