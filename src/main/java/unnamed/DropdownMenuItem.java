/*
 * One menu row with a fixed label, id and enabled state; isPlaceholder is the only field that can
 * change after construction.
 */
package unnamed;

import org.chromium.ui.DropdownItem;

/**
 * One entry of the page's context menu (PageDropdownAdapter): its label, the id that
 * PuffinPage.onItemClick dispatches on, and whether it can be chosen. A placeholder item stands for
 * position -1.
 */
public final class DropdownMenuItem implements DropdownItem {
    public final String label;
    public final int id;
    public final boolean enabled;
    /**
     * The constructor does not set it, so it starts false.
     */
    public boolean isPlaceholder;

    /**
     * id is the value the page's onItemClick receives for this row.
     */
    public DropdownMenuItem(String newLabel, int newId, boolean newEnabled) {
        label = newLabel;
        id = newId;
        enabled = newEnabled;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
