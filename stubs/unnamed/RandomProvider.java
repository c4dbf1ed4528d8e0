// Stand-in for Kotlin's platform random base: subclasses say which java.util.Random to use.
package unnamed;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random getRandom();
}
