// Stand-in for kotlinx.coroutines' NodeList: the handler list an incomplete state may carry (EmptyState carries none).
package unnamed;

public class LoadResult {
}
