package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Map;

import unnamed.lz;
import unnamed.sy;

public final class b {
    public final lz a;
    public final SavedStateRegistry b = new SavedStateRegistry();

    public b(lz owner) {
        this.a = owner;
    }

    /**
     * Restores the registry from the owner's saved state. It must run exactly once, while the
     * owner's lifecycle is still INITIALIZED; otherwise it throws.
     */
    public final void a(Bundle savedState) {
        lz owner = this.a;
        LifecycleRegistry lifecycle = owner.q();
        if (lifecycle.b_3 == Lifecycle.State.INITIALIZED) {
            lifecycle.addObserver(new Recreator(owner));
            SavedStateRegistry savedStateRegistry = this.b;
            if (!savedStateRegistry.c) {
                if (savedState != null) {
                    // b(Bundle) writes the registry's state under this same key, so the two
                    // strings must stay identical.
                    savedStateRegistry.b = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                }
                lifecycle.addObserver(new SavedStateRegistry$1(savedStateRegistry));
                // Set even when savedState is null, so consumeRestoredStateForKey works on a fresh
                // start too.
                savedStateRegistry.c = true;
                return;
            }
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    }

    /**
     * Copies restored entries not yet consumed, then each provider's current bundle. A provider's
     * output overwrites a restored entry with the same key.
     */
    public final void b(Bundle outBundle) {
        SavedStateRegistry savedStateRegistry = this.b;
        Bundle bundle = new Bundle();
        Bundle restoredState = savedStateRegistry.b;
        if (restoredState != null) {
            bundle.putAll(restoredState);
        }
        sy providers = savedStateRegistry.a;
        sy.d iterator = providers.new d();
        providers.h.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            bundle.putBundle((String) entry.getKey(), ((SavedStateRegistry.SavedStateProvider) entry.getValue()).a());
        }
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
    }
}
