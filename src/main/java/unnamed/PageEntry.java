package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Pairs a page with its tag; the active flag and label stay mutable.
 */
public final class PageEntry {

    public final PuffinPage page;

    public final String tag;

    public boolean active;

    public String label;

    public PageEntry(PuffinPage puffinPage, String tag) {
        this.page = puffinPage;
        this.tag = tag;
    }
}
