/*
 * A Runnable that closes the page's autofill popup: it asks the native page to hide it, then
 * removes the controller's anchor view from the view delegate.
 */
package com.fenvoro.lemonade;

public final class AutofillPopupDismisser implements Runnable {
    public final PuffinPage.AutofillController autofillController;

    
    public AutofillPopupDismisser(PuffinPage.AutofillController autofillController) {
        this.autofillController = autofillController;
    }

    @Override
    public final void run() {
        autofillController.page.nativeAutofillPopupHide();
        autofillController.viewDelegate.removeView(autofillController.anchorView);
    }
}
