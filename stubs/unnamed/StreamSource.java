// Stand-in for a library's typed source base class: DataItemSource only fixes its element type.
package unnamed;

public class StreamSource<T> {
}
