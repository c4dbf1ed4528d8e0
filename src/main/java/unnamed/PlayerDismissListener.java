/*
 * Reads the static current page rather than anything from the dialog, and acts only when that page
 * still holds a player view. Clearing the reference before setActive(true) means a second dismiss
 * finds nothing to do.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Closing the external player's dialog gives the screen back to the page that opened it: the
 * current page, made inactive while the player was shown, drops the player and is active again.
 */
public final class PlayerDismissListener implements DialogInterface.OnDismissListener {

    public PlayerDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PuffinPage page = PuffinPage.currentPage;
        if (page != null && page.nativePlayerView != null) {
            page.nativePlayerView = null;
            page.setActive(true);
        }
    }
}
