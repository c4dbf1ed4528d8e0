/*
 * Context-bound loader holding a Set and a semaphore created with zero permits, so the first
 * acquire blocks until a release.
 */
package unnamed;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.Semaphore;

public final class SemaphoreTask extends ContextBoundLoader {

    public final Set items;

    public final Semaphore semaphore;

    public SemaphoreTask(Context context, Set set) {
        super(context);
        this.semaphore = new Semaphore(0);
        this.items = set;
    }
}
