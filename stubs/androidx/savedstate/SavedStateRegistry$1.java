// Stand-in for androidx.savedstate's observer of the owner's lifecycle for its SavedStateRegistry.
package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class SavedStateRegistry$1 implements LifecycleEventObserver {
    public final SavedStateRegistry registry;

    public SavedStateRegistry$1(SavedStateRegistry registry) {
        this.registry = registry;
    }

    /**
     * Ignores every event; androidx's observer allows the registry to save state on ON_START and
     * stops it on ON_STOP.
     */
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        // This registry keeps no start/stop flag, so no event changes it.
    }
}
