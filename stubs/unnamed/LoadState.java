// Stand-in for kotlinx.coroutines' Incomplete: a job state that is active or not, with its node list.
package unnamed;

public interface LoadState {
    boolean isActive();

    LoadResult getResult();
}
