/*
 * Declares an abstract subtype of BaseJob that adds no members of its own.
 */
package unnamed;

public abstract class AbstractJob extends BaseJob {
}
