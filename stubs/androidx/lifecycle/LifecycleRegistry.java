// Stand-in for androidx.lifecycle's LifecycleRegistry (lifecycle-runtime): the owner's current state and its observers.
package androidx.lifecycle;

import java.util.ArrayList;

public class LifecycleRegistry extends Lifecycle {
    /**
     * Setting this field notifies no observer, and addObserver replays no earlier events;
     * androidx's registry dispatches both.
     */
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    private final ArrayList<LifecycleObserver> observers = new ArrayList<>();

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return state;
    }
}
