package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomProvider {
    @Override
    public final Random getRandom() {
        // Returns the calling thread's own generator, so threads never share one instance.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Checks.checkExpressionNotNull("ThreadLocalRandom.current()", current);
        return current;
    }
}
