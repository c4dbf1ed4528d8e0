// Stand-in for a job library's base job class: AbstractJob only extends it.
package unnamed;

public abstract class BaseJob {
}
