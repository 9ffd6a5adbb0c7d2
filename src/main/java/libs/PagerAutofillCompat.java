/*
 * Excludes a MiViewPager and its descendants from autofill (platform flag 8).
 */
package libs;

import com.fenbemex.widgets.MiViewPager;

public abstract class PagerAutofillCompat
{
  public static void excludeFromAutofill(MiViewPager tv)
  {
    tv.setImportantForAutofill(8);
  }
}
