// Stand-in for a reactive library's Schedulers: the shared io scheduler.
package unnamed;

public final class Schedulers {
    private static final IoScheduler IO = new IoScheduler();

    private Schedulers() {
    }

    public static IoScheduler io() {
        return IO;
    }
}
