package libs;

/**
 * Takes the answer of a dialog that a waiting operation asked: the entered name, or whether to go
 * on (Boolean), as the array's first element.
 */
public interface Consumer2 {
    void accept(java.lang.Object[] values);
}
