/*
 * Pairs the container view with a native pointer and an attached flag. It also owns a UserDataHost
 * that maps each class to one object. Calling destroy on the host calls destroy on every entry
 * that implements UserData, then empties the map.
 */
package unnamed;

import org.chromium.base.UserData;

import java.util.HashMap;

/**
 * The native view of a page: its native pointer, whether it is attached to the native page, and
 * the per-view objects (IME adapter, selection controller) kept by class.
 */
public final class NativeViewWrapper {
    public final PuffinInputView container;
    public long nativePtr;
    public boolean attached;
    public final UserDataHost view = new UserDataHost();

    public NativeViewWrapper(PuffinInputView container) {
        this.container = container;
    }

    /** Holds one object per class; destroy() tells each UserData and drops them all. */
    public static final class UserDataHost {
        private final HashMap<Class<?>, Object> userData = new HashMap<>();

        /**
         * A second object for the same class replaces the first without destroying it. The stored
         * object is returned so the caller can use it at once.
         */
        public <T> T setUserData(Class<T> key, T object) {
            userData.put(key, object);
            return object;
        }

        public <T> T getUserData(Class<T> key) {
            // A class with nothing stored yields null.
            return key.cast(userData.get(key));
        }

        public void destroy() {
            for (Object object : userData.values()) {
                if (object instanceof UserData) {
                    ((UserData) object).destroy();
                }
            }
            userData.clear();
        }
    }
}
