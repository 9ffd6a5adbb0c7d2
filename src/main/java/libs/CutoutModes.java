/*
 * Static helpers that write a display-cutout mode into the caller's WindowManager.LayoutParams in
 * place, for ALWAYS or for SHORT_EDGES.
 */
package libs;

import android.view.WindowManager;

public abstract class CutoutModes {
  public static void setCutoutModeAlways(WindowManager.LayoutParams params) {
    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
  }

  public static void setCutoutModeShortEdges(WindowManager.LayoutParams params) {
    params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }
}
