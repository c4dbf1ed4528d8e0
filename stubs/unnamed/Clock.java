// Stand-in for datatransport's Clock: a time source in milliseconds.
package unnamed;

public interface Clock {
    long getTime();
}
