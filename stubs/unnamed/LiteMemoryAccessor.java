// Stand-in for protobuf's ListFieldSchema (lite runtime): lite lists are plain Lists here, handled as in the full one.
package unnamed;

public final class LiteMemoryAccessor extends DefaultMemoryAccessor {
}
