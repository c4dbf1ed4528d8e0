// Stand-in for a pipeline step that turns one payload into another.
package unnamed;

public interface Transformer {
    Object transform(Object obj);
}
