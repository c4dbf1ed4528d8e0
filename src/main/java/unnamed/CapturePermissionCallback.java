/*
 * Runs once per permission answer, for the capture source it was built with. A refusal, or a
 * capture that fails to start with an IOException or ActivityNotFoundException, ends in
 * chooser.clearUpload.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fenvoro.lemonade.PermissionHelper;

import java.io.File;
import java.io.IOException;

/**
 * Carries on with a capture source once the camera permission is answered: a picture is taken
 * into a new file (UploadChooser.pendingFile, handed to the camera app as a content URI) and
 * comes back with request code 8; a video comes back with request code 6. A refusal, or a
 * capture that cannot start, cancels the upload.
 */
public final class CapturePermissionCallback implements PermissionHelper.PermissionResultCallback {
    public final UploadChooser chooser;
    public final Activity activity;
    public final UploadChooser.UploadSource source;

    public CapturePermissionCallback(UploadChooser chooser, Activity activity, UploadChooser.UploadSource source) {
        this.chooser = chooser;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onResult(int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a refusal, just
        // like a denied first permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            chooser.clearUpload();
            return;
        }
        try {
            if (source == UploadChooser.UploadSource.IMAGE) {
                File file = UploadChooser.createImageFile(source, activity);
                // The authority is the package name plus ".fileprovider", which has to match the
                // FileProvider declared for the app, or no URI is made.
                Uri uri = FileProvider.getUriForFile(activity, file, activity.getPackageName() + ".fileprovider");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The read and write grants let the camera app open the content URI and write the
                // picture into the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // The file is recorded only after its URI has been made, so the result for request
                // code 8 can find the picture.
                chooser.pendingFile = file;
                activity.startActivityForResult(intent, 8);
            } else {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 6);
            }
        } catch (IOException | ActivityNotFoundException e) {
            // A failed file creation or a missing camera app drops the pending file as well as the
            // upload.
            chooser.pendingFile = null;
            chooser.clearUpload();
        }
    }
}
