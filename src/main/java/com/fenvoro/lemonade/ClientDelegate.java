/*
 * The boolean methods decide whether an action may go ahead; the void methods only notify and
 * return nothing.
 */
package com.fenvoro.lemonade;

/**
 * The app's hooks into the engine client: settings loading, clipboard and selection refreshes,
 * context-menu and link actions, media saving and downloads. LemonUtilities.getDelegate() falls
 * back to DefaultClientDelegate, which allows every action and leaves the notifications alone.
 */
public interface ClientDelegate {
    void beginLoadSettings();

    void endLoadSettings();

    void refreshClipboardState();

    void refreshSelectionState();

    boolean isContextMenuEnabled();

    void beginLinkActions();

    void endLinkActions();

    boolean canSaveMedia(boolean isVideo);

    boolean canDownload(boolean fromCloud);

    void checkSdStorage();

    void onLayoutRequested();

    /**
     * Every notification hook is empty and every gate returns true, so a subclass overrides only
     * the answers it wants to change; isVideo and fromCloud are ignored here.
     */
    class DefaultClientDelegate implements ClientDelegate {
        @Override
        public void beginLoadSettings() {
        }

        @Override
        public void endLoadSettings() {
        }

        @Override
        public void refreshClipboardState() {
        }

        @Override
        public void refreshSelectionState() {
        }

        @Override
        public boolean isContextMenuEnabled() {
            return true;
        }

        @Override
        public void beginLinkActions() {
        }

        @Override
        public void endLinkActions() {
        }

        @Override
        public boolean canSaveMedia(boolean isVideo) {
            return true;
        }

        @Override
        public boolean canDownload(boolean fromCloud) {
            return true;
        }

        @Override
        public void checkSdStorage() {
        }

        @Override
        public void onLayoutRequested() {
        }
    }
}
