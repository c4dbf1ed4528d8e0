// Stand-in for Chromium's AutofillDelegate: the owner of an autofill popup (the page's controller).
package org.chromium.components.autofill;

public interface AutofillDelegate {
    /** The user picked the suggestion at this position of the list. */
    void suggestionSelected(int listIndex);

    /** The popup went away. */
    void dismissed();
}
