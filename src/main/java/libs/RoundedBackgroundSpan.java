/*
 * Draws a text span over a filled rounded rectangle in one colour, widening the span by padding so
 * the text sits centred inside it.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public final class RoundedBackgroundSpan extends ReplacementSpan {
   public final Paint backgroundPaint;
   public float padding;

   public RoundedBackgroundSpan(int color, float padding) {
      // Flag 1 is ANTI_ALIAS_FLAG, so the rectangle edges are smoothed.
      this.backgroundPaint = new Paint(1);
      this.padding = 0.0F;
      this.backgroundPaint.setStyle(Paint.Style.FILL);
      this.backgroundPaint.setColor(color);
      this.padding = padding;
   }

   @Override
   public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
      // The measured text plus padding, rounded: 40.4 plus 12 gives 52; fm is left unchanged, so
      // line height is unaffected.
      return Math.round(paint.measureText(text, start, end) + (float)0 + this.padding);
   }

   @Override
   public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
      int textWidth = (int)paint.measureText(text, start, end);
      // The rectangle runs from line top to line bottom with a 10 px corner radius, and the text
      // starts half the padding in from x.
      canvas.drawRoundRect(new RectF(x, (float)top, x + (float)textWidth + this.padding, (float)bottom), 10.0F, 10.0F, this.backgroundPaint);
      canvas.drawText(text, start, end, (float)Math.round(x + this.padding / 2.0F), (float)y, paint);
   }
}
