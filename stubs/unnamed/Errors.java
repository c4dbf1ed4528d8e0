// Stand-in for RxJava's Exceptions.throwIfFatal: errors the JVM cannot recover from are rethrown.
package unnamed;

public final class Errors {
    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        }
        if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        }
        if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }
}
