package com.fenvoro.lemonade;

/**
 * Hides the native autofill popup first, then removes its anchor view from the view delegate.
 */
public final class AutofillPopupDismisser implements Runnable {
    public final PuffinPage.AutofillController autofillState;

    
    public AutofillPopupDismisser(PuffinPage.AutofillController autofillController) {
        autofillState = autofillController;
    }

    @Override
    public final void run() {
        PuffinPage.AutofillController autofillController = autofillState;
        autofillController.page.nativeAutofillPopupHide();
        autofillController.viewDelegate.removeView(autofillController.anchorView);
    }
}
