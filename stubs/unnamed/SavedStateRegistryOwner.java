// Stand-in for androidx.savedstate's SavedStateRegistryOwner: getLifecycle() is its lifecycle.
package unnamed;

import androidx.lifecycle.LifecycleRegistry;

public interface SavedStateRegistryOwner {
    LifecycleRegistry getLifecycle();
}
