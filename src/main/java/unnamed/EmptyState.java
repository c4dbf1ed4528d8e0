/*
 * A LoadState that never carries a result; active only decides isActive and whether toString
 * labels it Active or New.
 */
package unnamed;

public final class EmptyState implements LoadState {

  public final boolean active;

  public EmptyState(boolean active) {
    this.active = active;
  }

  @Override
  public final boolean isActive() {
    return active;
  }

  @Override
  public final LoadResult getResult() {
    return null;
  }

  @Override
  public final String toString() {
    return "Empty{" + (active ? "Active" : "New") + '}';
  }
}
