// Stand-in for kotlinx.coroutines' ScopeCoroutine: a scope over the caller's continuation uCont,
// told when it is resumed or completed.
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class ResumableScope<T> {
    public Continuation<T> uCont;

    public abstract void afterResume(Object state);

    public abstract void afterCompletion(Object state);
}
