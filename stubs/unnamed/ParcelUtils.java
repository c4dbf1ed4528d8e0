// Stand-in for Play services' parcel helper class; callers read MARKER only to make sure it is initialized.
package unnamed;

public final class ParcelUtils {
    public static int MARKER;
}
