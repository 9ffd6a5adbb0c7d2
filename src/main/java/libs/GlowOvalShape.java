/*
 * Oval shape that draws a soft radial glow ring behind a solid circle, both centred in the owning
 * PanelContentView.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.shapes.OvalShape;

public final class GlowOvalShape extends OvalShape {
   public final Paint glowPaint;
   public final PanelContentView owner;
   public final int diameter;

   /**
    * Writes glowRadius into the owner, and draw reads it back on every call; the gradient,
    * however, is built only once here with this radius, centred at half the diameter.
    */
   public GlowOvalShape(PanelContentView owner, int glowRadius, int diameter) {
      this.glowPaint = new Paint(1);
      this.owner = owner;
      owner.glowRadius = glowRadius;
      this.diameter = diameter;
      float center = (float)diameter / 2.0F;
      this.glowPaint.setShader(new RadialGradient(center, center, (float)owner.glowRadius, new int[]{1023410176, 0}, (float[])null, Shader.TileMode.CLAMP));
   }

   @Override
   public final void draw(Canvas canvas, Paint paint) {
      PanelContentView view = this.owner;
      int width = view.getWidth();
      int height = view.getHeight();
      float centerX = (float)width / 2.0F;
      float centerY = (float)height / 2.0F;
      // With diameter 40 and glowRadius 10, the glow circle has radius 30 and the solid circle
      // radius 20.
      canvas.drawCircle(centerX, centerY, (float)this.diameter / 2.0F + (float)view.glowRadius, this.glowPaint);
      canvas.drawCircle(centerX, centerY, (float)this.diameter / 2.0F, paint);
   }
}
