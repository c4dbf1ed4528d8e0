/*
 * Settles the race between resuming and suspending through the atomic _decision field. afterResume
 * claims state 0 by moving it to 2, which means the result is taken with no dispatch. If the state
 * is already 1, the result is wrapped and resumed on the intercepted continuation, and any other
 * state throws. afterCompletion takes the same path.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class ResumeOnceContinuation<T> extends ResumableScope<T> {

    public static final AtomicIntegerFieldUpdater DECISION = AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation.class, "_decision");
    private volatile int _decision;

    @Override
    public final void afterResume(Object result) {
        int decided;
        while (true) {
            int decision = this._decision;
            decided = 0;
            if (decision != 0) {
                if (decision != 1) {
                    throw new IllegalStateException("Already resumed".toString());
                }
                break;
            }
            // A failed swap means another thread changed the state, so the loop reads it again.
            if (DECISION.compareAndSet(this, 0, 2)) {
                decided = 1;
                break;
            }
        }
        // Resumed before suspending: the result is taken directly, nothing to dispatch.
        if (decided != 0) {
            return;
        }
        TaskBase.resumeCancellable(TaskBase.intercepted(this.uCont), ResultUtils.wrapResult(result), null);
    }

    @Override
    public final void afterCompletion(Object result) {
        afterResume(result);
    }
}
