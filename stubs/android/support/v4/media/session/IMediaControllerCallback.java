// Stand-in for the support library's media controller callback binder interface (IMediaControllerCallback), called members only.
package android.support.v4.media.session;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMediaControllerCallback extends IInterface {
    /** Tells a registered controller of a new playback state. */
    void onPlaybackStateChanged(PlaybackStateCompat state) throws RemoteException;
}
