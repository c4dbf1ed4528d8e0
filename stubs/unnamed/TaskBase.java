// Stand-in for two library roles under one name: the base of a font request (FontFetcher.Request),
// and kotlinx.coroutines' intercepted()/resumeCancellableWith helpers.
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class TaskBase {
    // The continuation wrapped by its context's dispatcher, if it has one.
    public static Object intercepted(Object continuation) {
        return IntrinsicsKt.intercepted((Continuation) continuation);
    }

    // Resumes the continuation with a kotlin.Result value; onCancellation is not used here.
    public static void resumeCancellable(Object continuation, Object result, Object onCancellation) {
        ((Continuation) continuation).resumeWith(result);
    }
}
