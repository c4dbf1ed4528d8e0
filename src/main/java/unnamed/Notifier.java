/*
 * A single post method takes any event object, and delivery is left to the implementation.
 */
package unnamed;

/**
 * Where download-list changes are announced (an event bus).
 */
public interface Notifier {
    void post(Object event);
}
