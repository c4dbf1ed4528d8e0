/*
 * emit is a Kotlin suspend function seen from Java, taking its Continuation explicitly.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SuspendingCollector<T> {

  Object emit(T t, Continuation<? super Unit> continuation);
}
