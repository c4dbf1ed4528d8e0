// Stand-in for a dependency-injection factory: get() supplies the value.
package unnamed;

public interface ValueSupplier {
    Object get();
}
