// Stand-in for datatransport's upload scheduler, held by the runtime.
package unnamed;

public class WorkScheduler {
}
