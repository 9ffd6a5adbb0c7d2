package libs;

/**
 * Holds two values that never change. Neither is checked for null.
 */
public final class ResultPair {
   public final FirstValue first;
   public final SecondValue second;

   public ResultPair(FirstValue first, SecondValue second) {
      this.first = first;
      this.second = second;
   }
}
