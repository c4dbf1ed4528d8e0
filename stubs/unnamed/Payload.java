// Stand-in for the payload type a Transformer works on; Item is one element of it.
package unnamed;

public final class Payload {
    public static class Item {
    }
}
