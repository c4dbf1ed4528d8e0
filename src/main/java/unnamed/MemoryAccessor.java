/*
 * Declares per-offset immutability and merge operations on a target object, with shared DEFAULT
 * and LITE implementations.
 */
package unnamed;

public abstract class MemoryAccessor {

    public static final DefaultMemoryAccessor DEFAULT = new DefaultMemoryAccessor();

    public static final LiteMemoryAccessor LITE = new LiteMemoryAccessor();

    public abstract void makeImmutableAt(long offset, Object target);

    public abstract void mergeAt(long offset, Object target, Object source);
}
