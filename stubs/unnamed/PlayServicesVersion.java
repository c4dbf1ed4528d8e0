// Stand-in for Play services' version constant: the minimum Play services version code asked for.
package unnamed;

public final class PlayServicesVersion {
    public static final int code = 12451000;
}
