/*
 * Keyframe item holding a float at a time fraction; copy and clone build new holders with the same
 * fraction and value, and setValue accepts only non-null Float instances and marks the item
 * changed.
 */
package libs;

public final class FloatHolder extends KeyframeItem {
   public float value;

   public FloatHolder() {
      this.fraction = 0.0F;
   }

   public FloatHolder(float time, float value) {
      this.fraction = time;
      this.value = value;
      this.changed = true;
   }

   @Override
   public final KeyframeItem copy() {
      return new FloatHolder(this.fraction, this.value);
   }

   @Override
   public final Object getValue() {
      return this.value;
   }

   @Override
   public final void setValue(Object newValue) {
      if (newValue != null && newValue.getClass() == Float.class) {
         this.value = (Float)newValue;
         this.changed = true;
      }

   }

   @Override
   public final Object clone() {
      return new FloatHolder(this.fraction, this.value);
   }
}
