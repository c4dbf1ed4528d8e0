// Stand-in for an RxJava 1 operator class: maps each receiver to the receiver that feeds it.
package unnamed;

public interface ReceiverOperator<R, T> extends Stream.Operator<R, T> {
}
