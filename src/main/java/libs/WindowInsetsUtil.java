/*
 * Wraps a view's root window insets in WindowInsetsCompat, returning null when the view has none,
 * as when it is detached, then records the insets and applies them to the root view.
 */
package libs;

import android.view.WindowInsets;

public abstract class WindowInsetsUtil {
   public static WindowInsetsCompat computeWindowInsets(android.view.View view) {
      WindowInsets rootWindowInsets = view.getRootWindowInsets();
      if (rootWindowInsets == null) {
         return null;
      }

      WindowInsetsCompat insets = WindowInsetsCompat.wrap(null, rootWindowInsets);
      insets.impl.setInsets(insets);
      insets.impl.applyTo(view.getRootView());
      return insets;
   }
}
