/*
 * Bridges a permission result back to a SelectFileDialog, remembering the permissions asked for at
 * construction.
 */
package unnamed;

import org.chromium.ui.base.PermissionCallback;
import org.chromium.ui.base.SelectFileDialog;

public final class FileDialogPermissionCallback implements PermissionCallback {
    public final SelectFileDialog dialog;
    public final String[] permissions;
    public FileDialogPermissionCallback(SelectFileDialog selectFileDialog, String[] permissions) {
        this.dialog = selectFileDialog;
        this.permissions = permissions;
    }

    @Override // org.chromium.ui.base.PermissionCallback
    public final void onRequestPermissionsResult(int[] grantResults, String[] permissions) {
        // Passes both the originally requested permissions and the ones the result reports, along
        // with their grant results.
        SelectFileDialog.onPermissionsResult(this.dialog, this.permissions, permissions, grantResults);
    }
}
