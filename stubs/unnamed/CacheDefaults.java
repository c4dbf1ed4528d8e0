// Stand-in for Play services' GoogleApiAvailability.getInstance(): the shared availability check.
package unnamed;

public final class CacheDefaults extends Cache {
    public static final CacheDefaults INSTANCE = new CacheDefaults();
}
