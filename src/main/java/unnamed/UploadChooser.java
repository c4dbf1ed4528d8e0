/*
 * Drives a file-upload request from a page: a dialog offers local file, photo, video or cancel,
 * filtered by camera permission, type hint and installed apps. Picking a local file launches a
 * content chooser, and picking a camera source first requests the camera permission. A chosen URI
 * comes back through handleSelectedUri, which reads its name and size and hands a stream to
 * sendUpload, which passes it to the page's view object or to the page itself. Any path that
 * abandons the request calls clearUpload, which tells the page and drops uploadRequest, so
 * uploadRequest must be set before these methods run.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.PepperObjectView;
import com.fenvoro.lemonade.PermissionHelper;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class UploadChooser {

    /**
     * Static, so any instance's constructor sets it and all instances share it; once true, it
     * stays true in the code here.
     */
    public static boolean hasCamera = false;

    /**
     * The request in progress; clearUpload and sendUpload dereference it without a null check.
     */
    public UploadRequest uploadRequest;
    public File pendingFile = null;
    public AlertDialog dialog;
    public final Activity activity;

    /**
     * Only IMAGE yields a file: an empty temp file named IMG_ plus a second-resolution timestamp,
     * with suffix .jpg, in a tmp folder of the app's external files directory that is created if
     * absent. Every other source returns null.
     */
    public static File createImageFile(UploadSource source, Activity activity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File outputDir;
        String baseName;
        switch (source) {
            case IMAGE:
                baseName = "IMG_" + timeStamp;
                outputDir = new File(activity.getExternalFilesDir(null), "tmp");
                outputDir.mkdirs();
                return File.createTempFile(baseName, ".jpg", outputDir);
        }
        return null;
    }

    public UploadChooser(Activity activity) {
        super();
        this.activity = activity;

        // Sets hasCamera when the app's own manifest requests the CAMERA permission; this says
        // nothing about whether it is granted or whether camera hardware exists.
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (info.requestedPermissions != null) {
                for (String permissionName : info.requestedPermissions) {
                    if (permissionName.equals(Manifest.permission.CAMERA)) {
                        hasCamera = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * Tells the page the picker was cancelled, through its view object when it has one and through
     * cufc otherwise, then drops the request; uploadRequest must not be null.
     */
    public void clearUpload() {
        if (uploadRequest.page != null) {
            PepperObjectView ppv = uploadRequest.page.pepperView;
            if (ppv != null) {
                ppv.onFileChooserCancelled();
            } else {
                uploadRequest.page.cufc();
            }
        }

        uploadRequest = null;
    }

    /**
     * Reads only the first row's display name and size for the URI and streams the content to
     * sendUpload. A null cursor sends the URI path with no stream. If the row, the name column or
     * the stream is missing, or opening it throws, nothing is sent and the request is cleared.
     */
    public void handleSelectedUri(Activity activity, Uri targetUri) {
        String[] proj = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        ContentResolver resolver = activity.getContentResolver();

        boolean uploaded = false;

        Cursor cursor = resolver.query(targetUri, proj, null, null, null);
        if (cursor != null) {
            try {
                // A do-while(false) acts as a block that break can leave early.
                do {
                    InputStream is;
                    String label;
                    // Stays 0 when the provider gives no size column.
                    long size = 0;

                    try {
                        if (!cursor.moveToNext() || cursor.getColumnIndex("_display_name") == -1) {
                            break;
                        }

                        is = resolver.openInputStream(targetUri);
                        label = cursor.getString(cursor.getColumnIndex("_display_name"));

                        if (cursor.getColumnIndex("_size") != -1) {
                            size = cursor.getLong(cursor.getColumnIndex("_size"));
                        }
                    } catch (Exception e) {
                        e.toString();
                        break;
                    }

                    // a failure while sending does not clear the request
                    uploaded = true;
                    try {
                        sendUpload(label, is, size);
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (false);
            } finally {
                // Closed whatever path the block takes.
                cursor.close();
            }
        } else {
            sendUpload(targetUri.getPath(), null, 0);
            uploaded = true;
        }

        if (!uploaded) {
            clearUpload();
        }
    }

    /**
     * selected and label are recorded even if the page is gone. The page hears of it only if it
     * exists and its native side isn't destroyed; otherwise the stream is closed. With a stream the
     * data is streamed; without one only the name and state go across.
     */
    public void sendUpload(String label, InputStream inputStream, long size) {
        // success below is read back from the active flag just set, so it is always true on both
        // paths.
        uploadRequest.active = true;
        uploadRequest.label = label;
        PuffinPage page = uploadRequest.page;

        if (page == null || page.isNativeDestroyed()) {
            LemonUtilities.closeQuietly(inputStream);
            return;
        }

        if (inputStream != null) {
            boolean success = uploadRequest.active;
            String filename = uploadRequest.label;
            // 0 when the size is unknown.
            long maxSize = size;

            // The dialog is shown before any data or state reaches the view object or page.
            uploadRequest.page.showUploadDialog(success);

            PepperObjectView ppv = page.pepperView;
            if (ppv != null) {
                ppv.streamFileData(success, filename, inputStream, maxSize);
            } else {
                page.ufs(success, filename, inputStream, maxSize);
            }
        } else {
            boolean success = uploadRequest.active;
            String filename = uploadRequest.label;

            uploadRequest.page.showUploadDialog(success);

            PepperObjectView ppv = page.pepperView;
            if (ppv != null) {
                ppv.setUploadState(filename, success);
            } else {
                page.uf(success, filename);
            }
        }
    }

    /**
     * Menu choices for the picker, each carrying the string resource shown as its label;
     * declaration order is the order they appear in the dialog.
     */
    public enum UploadSource {

        LOCAL(R.string.upload_choose_from_local),
        IMAGE(R.string.upload_take_picture),
        VIDEO(R.string.upload_record_video),
        CANCEL(R.string.alert_dialog_cancel);

        public final int stringResId;

        UploadSource(int stringResId) {
            this.stringResId = stringResId;
        }
    }

    /**
     * Dialog builder listing only the sources that this device and the request's type hint can
     * serve; typeHint must be non-null.
     */
    public final class SourcePickerDialog extends AlertBuilder {

        public SourcePickerDialog(final Activity activity, final String typeHint) {
            super(activity);

            final List<String> sourceList = new ArrayList<>();
            // Kept parallel with sourceList, so the clicked index which maps straight back to its
            // source.
            final List<UploadSource> sources = new ArrayList<>();

            for (UploadSource source : UploadSource.values()) {
                // LOCAL and CANCEL match no case and stay true, so they are always listed.
                boolean ok = true;
                switch (source) {
                    case IMAGE:
                        ok = hasCamera;
                        if (ok) {
                            // An empty hint, any wildcard or an image type allows photos; for
                            // example, the hint video/mp4 hides IMAGE but keeps VIDEO.
                            ok = typeHint.length() == 0
                                    || typeHint.contains("*/*")
                                    || typeHint.contains("image/")
                                    || typeHint.contains(".jpg")
                                    || typeHint.contains(".*");
                        }

                        if (ok) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Hidden unless some installed activity can handle a still-capture
                            // intent.
                            ok = intent.resolveActivity(activity.getPackageManager()) != null;
                        }
                        break;

                    case VIDEO:
                        ok = hasCamera;
                        if (ok) {
                            ok = typeHint.length() == 0
                                    || typeHint.contains("*/*")
                                    || typeHint.contains("video/")
                                    || typeHint.contains(".mp4")
                                    || typeHint.contains(".*");
                        }

                        if (ok) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            ok = intent.resolveActivity(activity.getPackageManager()) != null;
                        }
                        break;
                }

                if (!ok) {
                    continue;  // no use displaying by source this device cannot provide
                }

                sourceList.add(getContext().getString(source.stringResId));
                sources.add(source);
            }

            // Sized to the filtered list; toArray fills it.
            final String[] entries = new String[sourceList.size()];
 
            setTitle(LemonUtilities.context.getResources().getString(R.string.upload_pick_source));
            setItems(sourceList.toArray(entries), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (sources.get(which)) {
                        case LOCAL: {
                            UploadChooser chooser = uploadChooser();
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // normalizeMimeType lowercases the type and strips parameters such as
                            // charset.
                            String mimeType = Intent.normalizeMimeType(chooser.uploadRequest.acceptType);
                            // only a single full MIME type can be passed on; otherwise accept anything
                            if (mimeType.indexOf('/') != -1 && mimeType.indexOf(',') == -1) {
                                intent.setType(mimeType);
                            } else {
                                intent.setType("*/*");
                            }
                            try {
                                // Request code 2 identifies this pick when the result returns to
                                // the activity.
                                activity.startActivityForResult(Intent.createChooser(intent,
                                        activity.getString(R.string.choosertitle_sendto)), 2);
                                // Raised to 120000 ms, two minutes, only once the chooser has
                                // launched.
                                BrowserClient.instance.timeoutMillis = 120000;
                            } catch (ActivityNotFoundException e) {
                                // No app handles the intent, so the request is cleared and an
                                // alert is shown.
                                chooser.clearUpload();
                                new AlertBuilder(activity).setTitle(R.string.application_not_available)
                                        .setMessage(R.string.application_not_available)
                                        .setPositiveButton(R.string.alert_dialog_ok, null).show();
                            }
                            break;
                        }

                        case IMAGE:
                            // The capture itself is left to the callback, which receives the
                            // chooser, activity and source once the camera permission request
                            // completes.
                            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    new CapturePermissionCallback(uploadChooser(), activity, UploadSource.IMAGE));
                            break;

                        case VIDEO:
                            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                                    new CapturePermissionCallback(uploadChooser(), activity, UploadSource.VIDEO));
                            break;

                        case CANCEL:
                            // Both the explicit cancel choice and dismissing the dialog forget the
                            // dialog and clear the request.
                            uploadChooser().dialog = null;
                            uploadChooser().clearUpload();
                            break;
                    }
                }
            });

            setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Same cleanup as the CANCEL choice.
                    uploadChooser().dialog = null;
                    uploadChooser().clearUpload();
                }
            });
        }

        /**
         * Gives the enclosing chooser; inside the anonymous listeners, this would be the listener.
         */
        private UploadChooser uploadChooser() {
            return UploadChooser.this;
        }
    }

}
