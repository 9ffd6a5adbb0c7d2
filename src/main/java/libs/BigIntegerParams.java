/*
 * Pairs a BigInteger value with the curve parameters held by KeyedFilter; equality needs both an
 * equal value and the inherited comparison to match, and the hash XORs the value and key hashes.
 */
package libs;

import java.math.BigInteger;

public final class BigIntegerParams extends KeyedFilter {
   public final BigInteger value;

   public BigIntegerParams(BigInteger value, CurvePoint2 params) {
      super(false, params);
      this.value = value;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof BigIntegerParams)) {
         return false;
      } else {
         BigIntegerParams that = (BigIntegerParams)other;
         return that.value.equals(this.value) && super.equals(other);
      }
   }

   @Override
   public final int hashCode() {
      return this.value.hashCode() ^ this.key.hashCode();
   }
}
