/*
 * Switches on two text-layout options for both MiTextView and MiEditText: measuring width from
 * glyph bounds, and shifting the drawing offset for a start overhang.
 */
package libs;

import com.fenbemex.widgets.MiEditText;
import com.fenbemex.widgets.MiTextView;

public abstract class TextViewCompat
{
  public static void enableBoundsForWidthView(MiTextView tv)
  {
    tv.setUseBoundsForWidth(true);
  }
  
  public static void enableBoundsForWidth(MiEditText tv)
  {
    tv.setUseBoundsForWidth(true);
  }
  
  public static void enableStartOverhangShiftView(MiTextView tv)
  {
    tv.setShiftDrawingOffsetForStartOverhang(true);
  }
  
  public static void enableStartOverhangShift(MiEditText tv)
  {
    tv.setShiftDrawingOffsetForStartOverhang(true);
  }
}
