/*
 * Animates a vertical scroll from a start position to an end position over a set duration, either
 * linearly or through an optional interpolator. startScroll records the start, the end and the
 * start time. Each later computeScrollOffset call moves currY to match the elapsed time. Static
 * tables hold 101 samples of two spline curves.
 */
package libs;

import android.view.ViewConfiguration;

public final class ViewScroller {
   public static final float[] SPLINE_X;
   public static final float[] SPLINE_Y;

   public int currX;
   public int currY;

   public int currVelocity;
   public boolean finished;
   public int duration;

   public long startTime;
   /** Where the running scroll began; currY moves from it to currVelocity, its end. */
   public int start;
   public android.view.animation.Interpolator interpolator;

   public ViewScroller(android.content.Context context) {
      ViewConfiguration.getScrollFriction();
      // A new scroller counts as finished, so computeScrollOffset returns false until startScroll
      // runs.
      this.finished = true;
      float density = context.getResources().getDisplayMetrics().density;
   }

   static {
      Math.log(0.78);
      Math.log(0.9);
      SPLINE_X = new float[101];
      SPLINE_Y = new float[101];
      float xMin = 0.0F;
      float yMin = 0.0F;
      int i = 0;
      // binary search of both spline curves for each of the 100 sample points
      outer:
      while (i < 100) {
         float alpha = i / 100.0F;
         float xMax = 1.0F;
         while (true) {
            // Bisects x until the cubic tx is within 1e-5 of alpha. Both cubics rise steadily, so
            // xMin and yMin are kept from the previous sample and only the upper bounds reset to
            // 1.
            float x = (xMax - xMin) / 2.0F + xMin;
            float oneMinusX = 1.0F - x;
            float coefX = x * 3.0F * oneMinusX;
            float cubeX = x * x * x;
            float tx = (x * 0.35000002F + oneMinusX * 0.175F) * coefX + cubeX;
            if (Math.abs(tx - alpha) < 1e-05) {
               // Once x is found, SPLINE_X stores the second cubic at that x. The inner loop then
               // solves the second cubic for alpha and stores the first cubic at the resulting y.
               SPLINE_X[i] = (oneMinusX * 0.5F + x) * coefX + cubeX;
               float yMax = 1.0F;
               while (true) {
                  float y = (yMax - yMin) / 2.0F + yMin;
                  float oneMinusY = 1.0F - y;
                  float coefY = y * 3.0F * oneMinusY;
                  float cubeY = y * y * y;
                  float dy = (oneMinusY * 0.5F + y) * coefY + cubeY;
                  if (Math.abs(dy - alpha) < 1e-05) {
                     SPLINE_Y[i] = (y * 0.35000002F + oneMinusY * 0.175F) * coefY + cubeY;
                     i++;
                     continue outer;
                  }
                  if (dy > alpha) {
                     yMax = y;
                     continue;
                  }
                  yMin = y;
               }
            }
            if (tx > alpha) {
               xMax = x;
            } else {
               xMin = x;
            }
         }
      }
      // The loop fills only indexes 0 to 99, so both end points are set to 1 directly.
      SPLINE_Y[100] = 1.0F;
      SPLINE_X[100] = 1.0F;
   }

   public final void startScroll(int from, int to, int duration) {
      start = from;
      currY = from;
      // to is the absolute end position, not a distance.
      currVelocity = to;
      this.duration = duration;
      startTime = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
      finished = false;
   }

   /** Moves currY to where the scroll is now; false once it has finished. */
   public final boolean computeScrollOffset() {
      if (finished) {
         return false;
      }
      final long elapsed = android.view.animation.AnimationUtils.currentAnimationTimeMillis() - startTime;
      // Past the duration the scroll snaps to its end and still returns true once. A duration of 0
      // ends on the first call without dividing.
      if (elapsed >= duration) {
         currY = currVelocity;
         finished = true;
         return true;
      }
      float fraction = (float) elapsed / duration;
      if (interpolator != null) {
         fraction = interpolator.getInterpolation(fraction);
      }
      // For example, start 0, end 200, duration 250 and 100 ms elapsed give a fraction of 0.4 and
      // currY 80.
      currY = start + Math.round(fraction * (currVelocity - start));
      return true;
   }
}
