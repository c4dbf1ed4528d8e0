// Stand-in for RxJava's Action: a piece of work run once, with no argument and no result.
package unnamed;

public interface Action {
    void run();
}
