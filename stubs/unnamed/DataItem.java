// Stand-in for a library's data item type: used only as DataItemSource's element type.
package unnamed;

public interface DataItem {
}
