package com.fenvoro.lemonade;

import android.hardware.Camera;

/**
 * Passes each preview frame to the view and keeps postponing restartPreviewTask, so that task runs
 * only when fewer than 9 frames arrive in 2 seconds.
 */
public final class CameraFrameHandler implements Camera.PreviewCallback {
    public final PepperObjectView view;
    public final PepperObjectView.CameraPreview owner;
    
    
    public CameraFrameHandler(PepperObjectView.CameraPreview cameraPreview, PepperObjectView pepperObjectView) {
        owner = cameraPreview;
        view = pepperObjectView;
    }

    @Override
    public final synchronized void onPreviewFrame(byte[] bArr, Camera camera) {
        // Frames with no data, or that arrive while the preview has no camera, are dropped.
        if (bArr == null || owner.camera == null) {
            return;
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        view.pushVideoFrame(bArr, previewSize.width, previewSize.height, PepperObjectView.CameraPreview.getDisplayOrientation(owner), owner.previewFlipped);
        // The buffer goes back to the camera so it can be filled again; otherwise the
        // callback-buffer queue runs dry and frames stop.
        camera.addCallbackBuffer(bArr);
        PepperObjectView.CameraPreview cameraPreview = owner;
        int i = cameraPreview.frameCount + 1;
        cameraPreview.frameCount = i;
        boolean z = i >= 9;
        if (z) {
            cameraPreview.frameCount = 0;
        }
        // Every 9th frame the restart task is pushed back by another 2 seconds
        if (z) {
            cameraPreview.handler.removeCallbacks(cameraPreview.restartPreviewTask);
            PepperObjectView.CameraPreview cameraPreview2 = owner;
            cameraPreview2.handler.postDelayed(cameraPreview2.restartPreviewTask, 2000L);
        }
    }
}
