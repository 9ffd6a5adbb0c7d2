/*
 * Clickable span whose text gets the default link styling, then is recolored with the color chosen
 * at construction.
 */
package libs;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColoredClickableSpan extends ClickableSpan {

   public final int color;


   public ColoredClickableSpan(int color) {
      this.color = color;
   }

   @Override
   public final void updateDrawState(TextPaint paint) {
      // Runs first so the setColor below overrides the default link color.
      super.updateDrawState(paint);
      int color = this.color;
      // 1001 keeps the default link color
      if(1001 != color) {
         paint.setColor(color);
      }
   }
}
