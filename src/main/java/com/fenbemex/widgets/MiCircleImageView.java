/*
 * ImageView that, when the theme's thumbRadius is above zero, paints its image through a
 * BitmapShader into a rounded rectangle sized to the view. setImageDrawable builds the shader from
 * the drawable's bitmap, and onSizeChanged sets the bounds it is fitted into. onDraw falls back to
 * plain ImageView drawing whenever there is no shader. The view is also Checkable and reports a
 * checked or unchecked description once a check state has been set.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import libs.AccessibilityUtils;
import libs.AppLogger;
import libs.ImageUtils;
import libs.LocaleHelper;
import com.fenbemex.beta.R;
import libs.StringUtils;
import libs.StringUtils2;
import libs.ThemeUtils;

public class MiCircleImageView extends ImageView implements Checkable {
    public final Paint circlePaint;
    public BitmapShader shader;
    public RectF bounds;
    public final Matrix shaderMatrix;
    public boolean checked, hasCheckState, useShader;

    public MiCircleImageView(Context context) {
        this(context, null);
    }

    public MiCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.shaderMatrix = new Matrix();
        this.useShader = true;
        setWillNotDraw(false);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the clipped edge.
        circlePaint = new Paint(1);
    }

    public int bitmapWidth;
    private int bitmapHeight;
    public final String checkedDescription = LocaleHelper.getString(R.string.checked);
    public final String uncheckedDescription = LocaleHelper.getString(R.string.unchecked);

    @Override
    public CharSequence getContentDescription() {
        return hasCheckState ? (checked ? this.checkedDescription : this.uncheckedDescription) : super.getContentDescription();
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            if (ThemeUtils.thumbRadius > 0.0f) {
                if (shader == null || !useShader) {
                    super.onDraw(canvas);
                    return;
                }
                shader.setLocalMatrix(ImageUtils.computeFitMatrix(shaderMatrix, bitmapWidth, bitmapHeight, bounds.left, bounds.top, bounds.width(), bounds.height(), 1));
                float cornerRadius = ThemeUtils.thumbRadius;
                try {
                    if (cornerRadius > 0.0f) {
                        // thumbRadius is a fraction of the width: 0.5 on a view 120 pixels wide
                        // gives a corner radius of 60, which is a full circle when the view is
                        // square.
                        cornerRadius *= bounds.width();
                        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, circlePaint);
                        return;
                    }
                    // The circle's centre and radius both come from the width alone.
                    float half = ((float) getWidth()) / 2.0f;
                    canvas.drawCircle(half, half, half, circlePaint);
                    return;
                } catch (Throwable th) {
                    return;
                }
            }
            super.onDraw(canvas);
        } catch (Throwable th2) {
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds span the whole view and are used by both the shader matrix and the rounded
        // rectangle.
        bounds = new RectF(0.0f, 0.0f, w, h);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.hasCheckState = true;
        // 0 and 1 are View.IMPORTANT_FOR_ACCESSIBILITY_AUTO and YES; only the automatic setting is
        // raised, so an explicit choice is kept.
        if (AccessibilityUtils.getImportantForAccessibility(this) == 0) {
            AccessibilityUtils.setImportantForAccessibility(this, 1);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Paint paint = circlePaint;
        super.setImageDrawable(drawable);
        // The shader field is rebuilt for every new drawable and set to null when rounding is off
        // or the drawable is null, which makes onDraw draw normally.
        if (!(ThemeUtils.thumbRadius > 0.0f) || !useShader || drawable == null) {
            shader = null;
            return;
        }
        try {
            Bitmap bitmap = ImageUtils.drawableToBitmap(drawable, 0, 0);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                shader = new BitmapShader(bitmap, tileMode, tileMode);
                paint.setShader(shader);
                // The paint draws the bitmap instead of the drawable, so the color filter that
                // ThemeUtils finds for the drawable is set on the paint.
                paint.setColorFilter(ThemeUtils.getColorFilterOf(drawable));
                return;
            }
            // The paint may still hold an earlier shader here, but onDraw checks this field, so a
            // null or recycled bitmap draws the plain image.
            shader = null;
        } catch (Throwable th) {
            AppLogger.errorTagged("CIMG", StringUtils.toStackTrace(th));
        }
    }

    @Override
    public final void toggle() {
        // Goes through setChecked, so toggling also turns on hasCheckState.
        setChecked(!checked);
    }
}
