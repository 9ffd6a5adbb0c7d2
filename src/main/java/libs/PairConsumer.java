/*
 * Callback that receives two untyped values in one call.
 */
package libs;

public interface PairConsumer {

   void accept(Object first, Object second);
}
