// Stand-in for the default instance a Play services sign-in helper keeps in its Logger slot.
package unnamed;

public final class Loggers {
    public static final Logger DEFAULT = new Logger();
}
