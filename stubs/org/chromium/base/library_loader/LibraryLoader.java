// Stand-in for Chromium's LibraryLoader: the engine's libraries can't be had, so it loads nothing;
// it only records the process type and that initialisation happened.
package org.chromium.base.library_loader;

public class LibraryLoader {
    private static final LibraryLoader sInstance = new LibraryLoader();

    private int mLibraryProcessType;
    private boolean mInitialized;

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    public void setLibraryProcessType(int type) {
        mLibraryProcessType = type;
    }

    public void ensureInitialized() throws ProcessInitException {
        // Never throws here, unlike Chromium, where a failed native load raises
        // ProcessInitException.
        mInitialized = true;
    }
}
