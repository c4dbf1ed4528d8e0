// Stand-in for a reactive Android library's scheduler holder: the main-thread scheduler, installed once.
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

public final class SchedulerHolder {
    public static final AtomicReference<SchedulerHolder> INSTANCE = new AtomicReference<>();

    public final Scheduler mainThread;

    public SchedulerHolder() {
        final Handler handler = new Handler(Looper.getMainLooper());
        mainThread = new Scheduler() {
            @Override
            public void schedule(Runnable work) {
                // Posts with no way to cancel, unlike RxAndroid, whose scheduled work returns a
                // Disposable.
                handler.post(work);
            }
        };
    }
}
