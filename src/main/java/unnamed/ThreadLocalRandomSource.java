/*
 * Supplies the calling thread's ThreadLocalRandom, checked non-null through Kotlin Intrinsics;
 * each thread should use the instance it gets itself rather than share it.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomSource extends RandomProvider {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "ThreadLocalRandom.current()");
        return current;
    }
}
