/*
 * Restores and saves one SavedStateRegistry for its owner; the controller creates that registry
 * and keeps it for its own life. performRestore runs once, while the owner's lifecycle is still
 * INITIALIZED: it adds a Recreator and the registry's observer to that lifecycle and loads the
 * registry's nested bundle from the saved state. performSave later builds a new nested bundle from
 * what was restored and what each provider reports at that moment, and writes it under the same
 * key, ready for the next restore.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.util.Map;

import unnamed.SafeIterableMap;
import unnamed.SavedStateRegistryOwner;

public final class SavedStateRegistryController {
    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry registry = new SavedStateRegistry();

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
    }

    /**
     * Restores the registry from the owner's saved state. It must run exactly once, while the
     * owner's lifecycle is still INITIALIZED; otherwise it throws.
     */
    public final void performRestore(Bundle savedState) {
        SavedStateRegistryOwner owner = this.owner;
        LifecycleRegistry lifecycle = owner.getLifecycle();
        // The lifecycle check comes first, so a call after the owner has moved past INITIALIZED
        // fails with the initialization message even if the registry was never restored.
        if (lifecycle.state == Lifecycle.State.INITIALIZED) {
            lifecycle.addObserver(new Recreator(owner));
            SavedStateRegistry savedStateRegistry = this.registry;
            if (!savedStateRegistry.restored) {
                if (savedState != null) {
                    // performSave writes the registry's state under this same key, so the two
                    // strings must stay identical.
                    savedStateRegistry.restoredState = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                }
                lifecycle.addObserver(new SavedStateRegistry$1(savedStateRegistry));
                // Set even when savedState is null, so consumeRestoredStateForKey works on a fresh
                // start too.
                savedStateRegistry.restored = true;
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
    public final void performSave(Bundle outBundle) {
        SavedStateRegistry savedStateRegistry = this.registry;
        Bundle bundle = new Bundle();
        Bundle restoredState = savedStateRegistry.restoredState;
        if (restoredState != null) {
            bundle.putAll(restoredState);
        }
        SafeIterableMap providers = savedStateRegistry.components;
        SafeIterableMap.IteratorWithAdditions iterator = providers.new IteratorWithAdditions();
        providers.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Each provider's saveState is called at save time. Example: restored keys a and b,
            // with providers for a and c, give a and c from the providers and b as restored.
            bundle.putBundle((String) entry.getKey(), ((SavedStateRegistry.SavedStateProvider) entry.getValue()).saveState());
        }
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
    }
}
