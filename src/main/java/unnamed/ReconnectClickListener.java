/*
 * Click handler: if BrowserClient.instance exists, it hides the tapped view with GONE and calls
 * orc() on it; otherwise the tap changes nothing.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.BrowserClient;

/**
 * The reconnect button asks the engine to connect to the server again.
 */
public final class ReconnectClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        BrowserClient client = BrowserClient.instance;
        if (client != null) {
            v.setVisibility(View.GONE);
            client.orc();
        }
    }
}
