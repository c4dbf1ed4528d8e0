// Stand-in for protobuf's extension schema type: the full runtime's schema is loaded as one.
package unnamed;

public interface ExtensionHandler {
}
