/*
 * Maps animation progress to an eased value that rises linearly, then flattens exponentially
 * toward 1.
 */
package libs;

import android.view.animation.Interpolator;

public final class ElasticInterpolator implements Interpolator {
   /**
    * easeOut(1) is about 0.99942, so scale is about 1.00058 and offset about 0.
    */
   public static final float scale = (float)(1 / 1) / easeOut((float)1);
   public static final float offset = (float)1 - scale * easeOut((float)1);

   // Linear start that turns into an exponential ease-out; scale normalises the value at 1 to 1
   public static float easeOut(float input) {
      input *= (float)8;
      // Both branches give 0.36787945 at a scaled input of 1, so the curve is continuous.
      return input < (float)1 ? input - ((float)1 - (float)Math.exp((double)(-input))) : 0.36787945F + 0.63212055F * ((float)1 - (float)Math.exp((double)((float)1 - input)));
   }

   @Override
   public final float getInterpolation(float input) {
      input = scale * easeOut(input);
      // Results of zero or below skip the offset.
      return input > (float)0 ? offset + input : input;
   }
}
