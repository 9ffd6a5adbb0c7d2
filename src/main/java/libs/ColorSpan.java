/*
 * Character style that paints the text it covers in one fixed colour by setting that colour on the
 * paint before each draw.
 */
package libs;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public final class ColorSpan extends CharacterStyle {
   public final int color;

   public ColorSpan(int color) {
      this.color = color;
   }

   @Override
   public final void updateDrawState(TextPaint paint) {
      paint.setColor(this.color);
   }
}
