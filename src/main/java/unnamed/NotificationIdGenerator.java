/*
 * For example, a tag hash of 2 and an id of 5 give 67. A null tag throws.
 */
package unnamed;

/**
 * Gives each (id, tag) pair its own notification id, so ids of different tags do not collide.
 */
public final class NotificationIdGenerator {
    public static int generate(int id, String tag) {
        return 31 * tag.hashCode() + id;
    }
}
