/*
 * Single-method callback that receives a BooleanHolder, so it can be implemented by a lambda.
 */
package libs;

public interface ResultCallback5 {
  void onResult(BooleanHolder holder);
}
