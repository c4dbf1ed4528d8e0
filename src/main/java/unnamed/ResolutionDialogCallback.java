/*
 * Abstract lifecycle callback that also hears dialog cancels, leaving subclasses to handle a
 * failed ConnectionResult with an extra int.
 */
package unnamed;

import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleCallback;

public abstract class ResolutionDialogCallback extends LifecycleCallback implements DialogInterface.OnCancelListener {
    public abstract void onConnectionFailed(ConnectionResult connectionResult, int i);
}
