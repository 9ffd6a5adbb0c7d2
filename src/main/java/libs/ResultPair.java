/*
 * Holds two values returned together as one immutable pair.
 */
package libs;

public final class ResultPair {
   public final FirstValue first;
   public final StyleValue second;

   public ResultPair(FirstValue first, StyleValue second) {
      this.first = first;
      this.second = second;
   }
}
