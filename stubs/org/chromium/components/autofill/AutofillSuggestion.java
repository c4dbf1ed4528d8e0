// Stand-in for Chromium's AutofillSuggestion: one suggestion of the autofill popup, a label and its id.
package org.chromium.components.autofill;

import org.chromium.ui.DropdownItem;

public class AutofillSuggestion implements DropdownItem {
    public final String mLabel;
    public final int mSuggestionId;

    public AutofillSuggestion(String label, int suggestionId) {
        mLabel = label;
        mSuggestionId = suggestionId;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
