// Stand-in for OkHttp's NamedRunnable: runs execute() with the thread renamed after the task.
package unnamed;

public abstract class Task implements Runnable {
    public final String name;

    public Task(String format, Object[] args) {
        // Formats with the default locale, where OkHttp's NamedRunnable uses Locale.US.
        this.name = String.format(format, args);
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            thread.setName(oldName);
        }
    }

    public abstract void execute();
}
