/*
 * When the page has an edit state, it puts the URL-encoded selection into the template's
 * {keywords} slot and opens the result in a new tab. The selection popup is dismissed in every
 * case, even when there is no edit state.
 */
package unnamed;

import android.view.View;

import com.fenvoro.lemonade.PuffinPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The selection popup's Search button: searches the selected text in a new tab with the search
 * engine the settings name (a fixed one when none is set), then closes the popup.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final PuffinPage page;

    public SearchClickListener(PuffinPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        PuffinPage.EditState state = page.editState;
        if (state != null) {
            String engine = page.browserClient.settings.defaultSearchEngine;
            if (engine == null || engine.isEmpty()) {
                engine = "https://www.google.com/search?q={keywords}";
            }
            try {
                // Every {keywords} in the template is replaced. The text is form-encoded, so a
                // space becomes + and an ampersand becomes %26.
                page.openInNewTab(engine.replace("{keywords}",
                        URLEncoder.encode(state.selectedText, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                // The search is skipped.
            }
        }
        page.dismissSelectionPopup(true);
    }
}
