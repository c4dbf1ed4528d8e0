// Stand-in for protobuf's map field schema: ProtoSchemaInitializer only creates it.
package unnamed;

public class SchemaProvider {
    public SchemaProvider() {
    }
}
