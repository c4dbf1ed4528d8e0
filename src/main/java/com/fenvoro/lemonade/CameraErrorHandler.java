package com.fenvoro.lemonade;

import android.hardware.Camera;

/**
 * Handles errors for the camera used by one preview.
 */
public final class CameraErrorHandler implements Camera.ErrorCallback {
    public final PepperObjectView.CameraPreview owner;
    
    
    public CameraErrorHandler(PepperObjectView.CameraPreview cameraPreview) {
        owner = cameraPreview;
    }

    @Override
    public final void onError(int error, Camera camera) {
        // The camera service died, so the camera is reopened
        if (Camera.CAMERA_ERROR_SERVER_DIED == error) {
            PepperObjectView.CameraPreview cameraPreview = owner;
            // The camera is released before it is reopened, so the handle to the dead service is
            // not kept.
            cameraPreview.releaseCamera();
            cameraPreview.openCamera();
            // and the preview started again on the same surface
            cameraPreview.surfaceChanged(cameraPreview.surfaceHolder, 0, 0, 0);
        }
    }
    
    
}
