// Stand-in for androidx.savedstate's Recreator: watches the owner's lifecycle and leaves it once the owner is created.
package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.SavedStateRegistryOwner;

public final class Recreator implements LifecycleEventObserver {
    public final SavedStateRegistryOwner owner;

    public Recreator(SavedStateRegistryOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw new AssertionError("Next event must be ON_CREATE");
        }
        // Only leaves the lifecycle; androidx's Recreator also recreates the classes listed in the
        // registry's saved state and calls their onRecreated.
        owner.getLifecycle().removeObserver(this);
    }
}
