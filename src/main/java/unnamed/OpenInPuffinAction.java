/*
 * Builds a VIEW intent for the current page's url and pins it to one package. It then hands the
 * intent's intent-scheme string to the activity's openUriInApp. With no current page it returns at
 * once.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabActivity;

/**
 * Toolbar menu action: opens the current page's url in the Puffin app.
 */
public final class OpenInPuffinAction implements Runnable {
    public final int kind;
    public final SingleTabActivity owner;

    public OpenInPuffinAction(int kind, SingleTabActivity owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        PuffinPage page = owner.tabController.getCurrentPage();
        if (page == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.url));
        // setPackage limits resolution to that single package, and toUri writes the package into
        // the string, so it survives the round trip.
        intent.setPackage("com.fenvoro.puffin");
        owner.openUriInApp(intent.toUri(Intent.URI_INTENT_SCHEME), null);
    }
}
