package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import unnamed.SafeIterableMap;
import unnamed.SavedStateRegistryOwner;

@SuppressLint({"RestrictedApi"})
public final class SavedStateRegistry {
    // registered providers by key
    public final SafeIterableMap<String, SavedStateProvider> components = new SafeIterableMap<>();
    // restored state that has not been consumed yet
    public Bundle restoredState;
    // set once the state has been restored
    public boolean restored;

    public SavedStateRegistry() {
    }

    // Returns each key's restored bundle at most once. Throws until restored is set; returns null when
    // nothing was restored or the key was already consumed.
    public final Bundle consumeRestoredStateForKey(String key) {
        if (this.restored) {
            Bundle restoredState = this.restoredState;
            if (restoredState != null) {
                Bundle bundle = restoredState.getBundle(key);
                this.restoredState.remove(key);
                // Dropping the emptied bundle makes every later call return null right away.
                if (this.restoredState.isEmpty()) {
                    this.restoredState = null;
                }
                return bundle;
            }
            return null;
        }
        throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
    }

    public interface AutoRecreated {
        void onRecreated(SavedStateRegistryOwner owner);
    }

    public interface SavedStateProvider {
        Bundle saveState();
    }

    // Keys must be unique. A second registration under a known key throws and keeps the first
    // provider.
    public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
        Object previous;
        SafeIterableMap<String, SavedStateProvider> providers = this.components;
        SafeIterableMap.Entry<String, SavedStateProvider> existing = providers.get(key);
        if (existing != null) {
            previous = existing.value;
        } else {
            // append a new entry at the end of the map
            SafeIterableMap.Entry<String, SavedStateProvider> entry = new SafeIterableMap.Entry<>(key, provider);
            // The new entry is linked after the current end; on an empty map it becomes both start
            // and end.
            providers.size++;
            SafeIterableMap.Entry<String, SavedStateProvider> last = providers.end;
            if (last == null) {
                providers.start = entry;
                providers.end = entry;
            } else {
                last.next = entry;
                entry.previous = last;
                providers.end = entry;
            }
            previous = null;
        }
        if (previous != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
