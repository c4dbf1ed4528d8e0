package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import unnamed.lz;
import unnamed.sy;

@SuppressLint({"RestrictedApi"})
public final class SavedStateRegistry {
    // registered providers by key
    public final sy<String, SavedStateProvider> a = new sy<>();
    // restored state that has not been consumed yet
    public Bundle b;
    // set once the state has been restored
    public boolean c;

    public SavedStateRegistry() {
    }

    // Returns each key's restored bundle at most once. Throws until c is set; returns null when
    // nothing was restored or the key was already consumed.
    public final Bundle consumeRestoredStateForKey(String key) {
        if (this.c) {
            Bundle restoredState = this.b;
            if (restoredState != null) {
                Bundle bundle = restoredState.getBundle(key);
                this.b.remove(key);
                // Dropping the emptied bundle makes every later call return null right away.
                if (this.b.isEmpty()) {
                    this.b = null;
                }
                return bundle;
            }
            return null;
        }
        throw new IllegalStateException("You can consumeRestoredStateForKey only after super.onCreate of corresponding component");
    }

    public interface a_2 {
        void a(lz owner);
    }

    public interface SavedStateProvider {
        Bundle a();
    }

    // Keys must be unique. A second registration under a known key throws and keeps the first
    // provider.
    public final void registerSavedStateProvider(String key, SavedStateProvider provider) {
        Object previous;
        sy<String, SavedStateProvider> providers = this.a;
        sy.c<String, SavedStateProvider> existing = providers.g(key);
        if (existing != null) {
            previous = existing.g;
        } else {
            // append a new entry at the end of the map
            sy.c<String, SavedStateProvider> entry = new sy.c<>(key, provider);
            // The new entry is linked after the current g; on an empty map it becomes both f and
            // g.
            providers.i++;
            sy.c<String, SavedStateProvider> last = providers.g;
            if (last == null) {
                providers.f = entry;
                providers.g = entry;
            } else {
                last.h = entry;
                entry.i = last;
                providers.g = entry;
            }
            previous = null;
        }
        if (previous != null) {
            throw new IllegalArgumentException("SavedStateProvider with the given key is already registered");
        }
    }
}
