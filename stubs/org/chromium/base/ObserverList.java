// Stand-in for Chromium's ObserverList: an ordered list of observers, each held once; iteration
// runs over a snapshot, so observers may add or remove themselves while being notified.
package org.chromium.base;

import java.util.ArrayList;
import java.util.Iterator;

public class ObserverList<E> implements Iterable<E> {
    private final ArrayList<E> observers = new ArrayList<>();

    public synchronized boolean addObserver(E obs) {
        if (obs == null || observers.contains(obs)) {
            return false;
        }
        return observers.add(obs);
    }

    public synchronized boolean removeObserver(E obs) {
        return observers.remove(obs);
    }

    public synchronized void clear() {
        observers.clear();
    }

    public synchronized int size() {
        return observers.size();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        // Because this is a snapshot, an observer removed during iteration is still notified;
        // Chromium's list skips it.
        return new ArrayList<>(observers).iterator();
    }
}
