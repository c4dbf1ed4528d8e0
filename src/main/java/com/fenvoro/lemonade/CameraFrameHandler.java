/*
 * Receives camera preview frames, passes each with its size, display orientation and flip flag to
 * the PepperObjectView, and returns the buffer to the camera. It doubles as a preview watchdog:
 * while frames keep arriving, the restart task on the preview's handler keeps being postponed.
 */
package com.fenvoro.lemonade;

import android.hardware.Camera;

public final class CameraFrameHandler implements Camera.PreviewCallback {
    public final PepperObjectView view;
    public final PepperObjectView.CameraPreview owner;
    
    
    public CameraFrameHandler(PepperObjectView.CameraPreview cameraPreview, PepperObjectView pepperObjectView) {
        owner = cameraPreview;
        view = pepperObjectView;
    }

    @Override
    public final synchronized void onPreviewFrame(byte[] data, Camera camera) {
        // A null buffer or a released camera drops the frame, and its buffer is not handed back.
        if (data == null || owner.camera == null) {
            return;
        }
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        view.pushVideoFrame(data, previewSize.width, previewSize.height, PepperObjectView.CameraPreview.getDisplayOrientation(owner), owner.previewFlipped);
        // After pushVideoFrame returns, the same array goes back into the camera's buffer queue
        // for a later frame.
        camera.addCallbackBuffer(data);
        PepperObjectView.CameraPreview cameraPreview = owner;
        int frameCount = cameraPreview.frameCount + 1;
        cameraPreview.frameCount = frameCount;
        // Frames 1 to 8 only count up, and the 9th resets the counter to 0. If frames stop, the
        // restart task fires about 2 s after the last reschedule.
        boolean ninthFrame = frameCount >= 9;
        if (ninthFrame) {
            cameraPreview.frameCount = 0;
        }
        // Every 9th frame the restart task is pushed back by another 2 seconds
        if (ninthFrame) {
            cameraPreview.handler.removeCallbacks(cameraPreview.restartPreviewTask);
            cameraPreview.handler.postDelayed(cameraPreview.restartPreviewTask, 2000L);
        }
    }
}
