/*
 * Click handler for the upload overlay's cancel link; it forwards the click to the
 * UploadProgressView's cancel listener as it stands at click time.
 */
package com.fenvoro.lemonade;

import android.view.View;

public final class CancelClickHandler implements View.OnClickListener {
    public final UploadProgressView view;
    
    
    public CancelClickHandler(UploadProgressView uploadProgressView) {
        view = uploadProgressView;
    }

    @Override
    public final void onClick(View view) {
        // Does nothing until a listener is set.
        UploadProgressView.CancelListener uploadCancelListener = this.view.cancelListener;
        if (uploadCancelListener != null) {
            uploadCancelListener.onCancel();
        }
    }
}
