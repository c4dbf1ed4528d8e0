// Stand-in for Play services' IObjectWrapper binder handed to a remote creator.
package unnamed;

import android.os.IBinder;

public interface RemoteObject extends IBinder {
}
