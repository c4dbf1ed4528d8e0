/*
 * Fixes StreamSource's element type to DataItem and adds no members.
 */
package unnamed;

public final class DataItemSource extends StreamSource<DataItem> {
}
