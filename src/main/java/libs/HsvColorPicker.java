/*
 * Custom view for choosing a color. A hue/saturation wheel bitmap sits in a square of side
 * getHeight() at the left, with a half ring filled with the current color on its left and a value
 * gradient half ring with a triangle pointer on its right; a two-column swatch palette sits at the
 * right edge. onSizeChanged must run before onDraw, because it builds the wheel bitmap, ring paths
 * and rotation matrix that onDraw uses. Touches edit hsv, and every change goes through
 * notifyColorChanged, which stores the color in the selected swatch, redraws and posts a debounced
 * callback. The palette is read from storage in the constructor and written back by savePalette.
 */
package libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.fenbemex.AppImpl;

import java.util.ArrayList;

/**
 * An HSV color picker presented as a hue/saturation wheel, a value ring and a palette of swatches
 */
public final class HsvColorPicker extends View {

    /**
     * Whether touches currently track the wheel and value ring
     */
    public boolean trackingTouch = true;

    /**
     * Saved palette colors
     */
    public final ArrayList<Integer> palette = new ArrayList<Integer>(8);

    /**
     * One-based index of the selected swatch
     */
    public int selectedIndex = -1;

    /**
     * Current color as hue, saturation, value
     */
    public final float[] hsv = { 0, 0, 0 };

    /**
     * Listener that will be notified when color changes
     */
    public CallbackAdapter colorListener;

    /**
     * Handler for delaying update notifications
     */
    public final Handler handler = AppUtils4.mainHandler();

    /**
     * Runnable for delayed color updates
     */
    public final ActionRunnable6 updateRunnable = new ActionRunnable6(this, (byte) 6);

    /**
     * Outer ring radius
     */
    public int outerRadius;

    /**
     * Inner ring radius
     */
    public int indicatorRadius;

    /**
     * Ring width in pixels
     */
    public int ringWidth;

    /**
     * Radius of the hue/saturation wheel
     */
    public int wheelRadius;

    /**
     * X-center of this view
     */
    public int centerX;

    /**
     * Y-center of this view
     */
    public int centerY;

    /**
     * RectF for drawing arcs
     */
    public final RectF outerRect;

    /**
     * Bounds of the inner edge of both half rings, radius indicatorRadius.
     */
    public final RectF innerRect;

    /**
     * RectF for drawing dot
     */
    public final RectF dotRect;

    /**
     * Temporary HSV array for color conversion
     */
    public final float[] tmpHsv = new float[3];

    /**
     * Bitmap drawn on canvas
     */
    public Bitmap wheelBitmap;

    /**
     * Color Array for Sweep gradient
     */
    public final int[] sweepColors = { Color.BLACK, 0, Color.WHITE };

    /**
     * <code>SweepGradient</code> for the value ring.
     */
    public SweepGradient hueSweep;

    /**
     * Conversion array for value
     */
    public final float[] valueHsv = new float[] { 0, 0, 1 };

    /**
     * Paint for palette swatches
     */
    public final Paint swatchPaint = new Paint();

    /**
     * Paint for the hue/saturation dot outline
     */
    public final Paint outlinePaint;

    /**
     * Paint for the value indicator line
     */
    public final Paint indicatorPaint;

    /**
     * Paint for the value pointer triangle
     */
    public final Paint pointerFillPaint;

    /**
     * Paint for drawing the hue/saturation wheel bitmap
     */
    public final Paint wheelPaint;

    /**
     * Paint for the value ring gradient
     */
    public final Paint sweepPaint;

    /**
     * Paint for the current color half ring
     */
    public final Paint huePaint;

    /**
     * Path for the current color half ring
     */
    public final Path ringPath;

    /**
     * Path for value ring
     */
    public final Path secondRingPath;

    /**
     * Path for value indicator
     */
    public final Path pointerPath;

    /**
     * X-coordinate of last touch
     */
    public int touchX;

    /**
     * Y-coordinate of last touch
     */
    public int touchY;

    /**
     * Hue angle in radians
     */
    public float hueRadians;

    /**
     * Left x of the first swatch column, set in onSizeChanged so the second column ends 2 px from
     * the right edge.
     */
    public int paletteStartX;
    /**
     * Side of a square swatch; gaps are the same size, so columns and rows step by twice this.
     */
    public int swatchSize;

    /**
     * Paints, paths and rects are made once here and reused on every draw.
     */
    public HsvColorPicker(final Context context) {
        super(context);

        outlinePaint = new Paint();
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
        outlinePaint.setARGB(128, 0, 0, 0);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);

        ringPath = new Path();
        secondRingPath = new Path();
        pointerPath = new Path();
        pointerFillPaint = new Paint();
        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setDither(true);

        sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sweepPaint.setDither(true);

        huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerRect = new RectF();
        innerRect = new RectF();
        dotRect = new RectF();
        swatchPaint.setStrokeWidth(2);

        // A missing or empty stored value falls back to eight default colors, four rows of two
        // swatches.
        String sPalette = AppImpl.storage.getString("COLOR_PALETTE", null);
        if (StringUtils2.isEmpty(sPalette)) {
            sPalette = "#000000,#ffffff,#fcad08,#d80b43,#a6b8b8,#fa805b,#5dd6f3,#555464";
        }
        // Each token goes through Color.parseColor, which throws IllegalArgumentException for text
        // it cannot parse.
        for (Object sColor : StringUtils2.splitToList(',', 0, 0, sPalette)) {
            palette.add(Color.parseColor((String) sColor));
        }
    }

    /**
     * Writes every swatch as a hex string followed by a comma, in palette order, under the key the
     * constructor reads.
     */
    public final void savePalette() {
        String sPalette = "";
        for (int iColor : palette) {
            sPalette += ColorMath.toHex(iColor, true, true) + ",";
        }
        AppImpl.storage.putString("COLOR_PALETTE", sPalette);
    }

    /*
        Stores the color in the selected swatch, redraws and notifies the listener
     */
    public final void notifyColorChanged() {
        // Only indices 1..size are written, so -1 or 0 leaves the palette alone; once a swatch is
        // picked, later wheel edits keep recoloring it.
        synchronized (palette) {
            if (selectedIndex > 0 && selectedIndex <= palette.size()) {
                palette.set(selectedIndex - 1, getColor());
            }
        }
        invalidate();

        // Removing then reposting means a burst of changes runs updateRunnable once, 30 ms after
        // the last change.
        if (colorListener != null) {
            // Debounce listener updates.
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, COLOR_UPDATE_DELAY_TIME_MILLIS);
        }
    }

    /**
     * Get the currently selected color
     * @return ARGB value
     */
    public int getColor() {
        // HSVToColor with no alpha argument returns a fully opaque color.
        return Color.HSVToColor(hsv);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Both centers use the height: the wheel occupies a square of side getHeight() at the
        // left, leaving extra width for swatches.
        centerX = this.getHeight() / 2;
        centerY = this.getHeight() / 2;

        // wheelBitmap comes from onSizeChanged, which must have run first.
        canvas.drawBitmap(wheelBitmap, centerX - wheelRadius, centerY - wheelRadius, null);

        huePaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(ringPath, huePaint);

        // The value ring's middle stop is the current hue and saturation at full value, between
        // black and white.
        tmpHsv[0] = hsv[0];
        tmpHsv[1] = hsv[1];
        tmpHsv[2] = 1;

        sweepColors[1] = Color.HSVToColor(tmpHsv);
        hueSweep = new SweepGradient(centerX, centerY, sweepColors, null);
        // Rotating the sweep start by 270 degrees puts black at the top and the full-value color
        // at the bottom of the right half, matching the angles used for touches.
        hueSweep.setLocalMatrix(localMatrix);
        sweepPaint.setShader(hueSweep);
        canvas.drawPath(secondRingPath, sweepPaint);
        hueRadians = (float) Math.toRadians(hsv[0]);

        // Inverts the touch mapping: hue is stored as atan2 angle plus 180, and -cos/-sin undo
        // that 180; e.g. a touch straight right of center gives hue 180, and the dot is drawn back
        // to the right at saturation times wheelRadius.
        final int indicatorX = (int) (-Math.cos(hueRadians) * hsv[1] * wheelRadius) + centerX;
        final int indicatorY = (int) (-Math.sin(hueRadians) * hsv[1] * wheelRadius) + centerY;
        // The dot's diameter is 7.5 percent of wheelRadius, centered on the point.
        final float indicatorLength = ((float) wheelRadius * 0.075f);
        final float indicatorOffset = indicatorLength / 2;

        final int indicatorLeft = (int) (indicatorX - indicatorOffset);
        final int indicatorTop  = (int) (indicatorY - indicatorOffset);

        dotRect.set(indicatorLeft, indicatorTop, indicatorLeft + indicatorLength, indicatorTop + indicatorLength);
        canvas.drawOval(dotRect, outlinePaint);

        // The line's gray is the inverse of value, e.g. value 0.2 draws gray 0.8, so it contrasts
        // with the ring beneath.
        valueHsv[2] = 1 - hsv[2];
        indicatorPaint.setColor(Color.HSVToColor(valueHsv));

        // Value maps to an angle from -π/2 (top, value 0) through 0 (right, 0.5) to π/2 (bottom,
        // 1), the inverse of the touch mapping.
        final double indicatorAngle = (hsv[2] - 0.5f) * Math.PI;
        final float indicatorCos = (float) Math.cos(indicatorAngle);
        final float indicatorSin = (float) Math.sin(indicatorAngle);

        final float startX = indicatorCos * indicatorRadius + centerX;
        final float startY = indicatorSin * indicatorRadius + centerY;
        final float stopX = indicatorCos * outerRadius + centerX;
        final float stopY = indicatorSin * outerRadius + centerY;

        canvas.drawLine(startX, startY, stopX, stopY, indicatorPaint);

        // Tip A lies on outerRadius at the value angle; B and C lie triangleTilt radians either
        // side of it, ringWidth further out.
        if (ringWidth > 0) {
            final int triangleCenterX = this.getHeight() / 2;
            final int triangleCenterY = this.getHeight() / 2;

            final double triangleAngle = (hsv[2] - 0.5f) * Math.PI;
            final double triangleTilt = 0.032724923474893676;
            final double angleB = triangleAngle + triangleTilt;
            final double angleC = triangleAngle - triangleTilt;

            final double pointAx = Math.cos(triangleAngle) * outerRadius;
            final double pointAy = Math.sin(triangleAngle) * outerRadius;

            final double pointBx = Math.cos(angleB) * (outerRadius + ringWidth);
            final double pointBy = Math.sin(angleB) * (outerRadius + ringWidth);

            final double pointCx = Math.cos(angleC) * (outerRadius + ringWidth);
            final double pointCy = Math.sin(angleC) * (outerRadius + ringWidth);

            pointerPath.reset();
            pointerPath.moveTo((float) pointAx + triangleCenterX, (float) pointAy + triangleCenterY);
            pointerPath.lineTo((float) pointBx + triangleCenterX, (float) pointBy + triangleCenterY);
            pointerPath.lineTo((float) pointCx + triangleCenterX, (float) pointCy + triangleCenterY);
            pointerPath.lineTo((float) pointAx + triangleCenterX, (float) pointAy + triangleCenterY);

            // The triangle is filled with the current color, then the same path is stroked in
            // black.
            pointerFillPaint.setColor(Color.HSVToColor(hsv));
            pointerFillPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(pointerPath, pointerFillPaint);
            pointerFillPaint.setStyle(Paint.Style.STROKE);
            pointerFillPaint.setStrokeJoin(Paint.Join.ROUND);
            pointerFillPaint.setColor(Color.BLACK);
            canvas.drawPath(pointerPath, pointerFillPaint);
        }

        // Swatches
        int left = paletteStartX, top = DisplayUtils.size5;
        // Same walk as the hit test in onTouchEvent: right by two swatch sizes, then back to
        // paletteStartX and down by two swatch sizes after every second color.
        int index = 0;
        for (int iPalColor : palette) {
            swatchPaint.setStyle(Paint.Style.FILL);
            swatchPaint.setColor(iPalColor);
            canvas.drawRect(left, top, left + swatchSize, top + swatchSize, swatchPaint);
            // selectedIndex is one-based, hence the minus one; the selected swatch gets a themed
            // outline.
            if (index == (selectedIndex - 1)) {
                swatchPaint.setStyle(Paint.Style.STROKE);
                swatchPaint.setColor(ThemeUtils.getColor("TEXT_POPUP_PRIMARY", "#000000"));
                canvas.drawRect(left, top, left + swatchSize, top + swatchSize, swatchPaint);
            }
            index++;
            if (index % 2 == 0) {
                left = paletteStartX;
                top += swatchSize * 2;
            } else {
                left += swatchSize * 2;
            }
        }
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Radii shrink inward from half the height: outer ring edge, inner ring edge size10
        // further in, wheel another size10 in; ringWidth is the margin outside outerRadius left
        // for the pointer.
        final int circleCenter = h / 2;
        ringWidth = DisplayUtils.size5;
        outerRadius = circleCenter - ringWidth;
        indicatorRadius = outerRadius - DisplayUtils.size10;
        wheelRadius = indicatorRadius - DisplayUtils.size10;

        outerRect.set(circleCenter - outerRadius, circleCenter - outerRadius, circleCenter + outerRadius, circleCenter + outerRadius);
        innerRect.set(circleCenter - indicatorRadius, circleCenter - indicatorRadius, circleCenter + indicatorRadius, circleCenter + indicatorRadius);

        final int WheelWidth = wheelRadius * 2;
        final int WheelHeight = wheelRadius * 2;

        // The wheel bitmap is a square of side 2 × wheelRadius, placed at centerX - wheelRadius in
        // onDraw.
        final Bitmap colorWheelBitmap = ImageUtils.createBitmapWithRetry(WheelWidth, WheelHeight, Bitmap.Config.ARGB_8888);
        final int[] colors = new int[13];
        final float[] hsv = new float[] { 0, 1, 1 };

        // Create all HSV color value
        for (int h2 = 0; h2 < 13; h2++) {
            // Stops 30 degrees apart start at hue 180, so 3 o'clock, where the sweep begins, is
            // hue 180, matching atan2 plus 180 in onTouchEvent.
            hsv[0] = (h2 * 30 + 180) % 360;  // From left hand 180 degrees
            colors[h2] = Color.HSVToColor(hsv);
        }
        colors[12] = colors[0];                     // Set last color as first color to close the wheel

        final SweepGradient shaderHue = new SweepGradient(WheelWidth / 2.0f, WheelHeight / 2.0f, colors, null);
        // Opaque white at the center fading to transparent at wheelRadius, drawn over the hues,
        // gives saturation 0 at the center and 1 at the rim.
        final RadialGradient shaderSat = new RadialGradient(WheelWidth / 2.0f, WheelHeight / 2.0f, wheelRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        final ComposeShader shader = new ComposeShader(shaderHue, shaderSat, PorterDuff.Mode.SRC_OVER);
        wheelPaint.setShader(shader);
        final Canvas colorvawasCanvas = new Canvas(colorWheelBitmap);
        colorvawasCanvas.drawCircle(WheelWidth / 2.0f, WheelHeight / 2.0f, wheelRadius, wheelPaint);

        wheelBitmap = colorWheelBitmap;
        // Rotation about the square's center used by onDraw for the value gradient.
        localMatrix = new Matrix();
        localMatrix.preRotate(270.0f, (float) h / 2, (float) h / 2);
        ringPath.reset();
        // Left half ring: outer arc from top counterclockwise to bottom, then inner arc back up;
        // onDraw fills it with the current color.
        ringPath.arcTo(outerRect, 270.0f, -180.0f);
        ringPath.arcTo(innerRect, 90.0f, 180.0f);

        secondRingPath.reset();
        // Right half ring for the value gradient, traced the opposite way.
        secondRingPath.arcTo(outerRect, 270.0f, 180.0f);
        secondRingPath.arcTo(innerRect, 90.0f, -180.0f);

        // Seven swatch units fit in the height less size10; e.g. h - size10 = 700 gives 100 px
        // swatches, and with w = 1000 the columns start at 698 and 898, the second ending at 998.
        swatchSize = (h - DisplayUtils.size10) / MAX_COLORS;
        paletteStartX = (w - swatchSize * 3) - 2;
    }

    /*
        Touches right of the wheel pick a swatch, the rest set hue/saturation or value
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches right of the wheel square test each swatch using the onDraw layout; a
                // hit selects it and turns tracking off.
                if (touchX > this.getHeight()) {  // Outside of Circle
                    int left = paletteStartX, top = DisplayUtils.size5;
                    // 1001 marks that no swatch was hit
                    int index = 0, selectedColor = 1001;
                    for (int iPalColor : palette) {
                        if ((new Rect(left, top, left + swatchSize, top + swatchSize)).contains(touchX, touchY)) {
                            selectedColor = iPalColor;
                            selectedIndex = index + 1;
                            break;
                        }
                        index++;
                        if (index % 2 == 0) {
                            left = paletteStartX;
                            top += swatchSize * 2;
                        } else {
                            left += swatchSize * 2;
                        }
                    }
                    if (selectedColor != 1001) {
                        setColor(selectedColor);
                        trackingTouch = false;
                    }
                    // Returning false from ACTION_DOWN means this view gets no further events for
                    // the gesture.
                    return false;
                } else {
                    // A down inside the square falls through to the MOVE handling, so the first
                    // touch already sets a color.
                    trackingTouch = true;
                }
                // no break
            case MotionEvent.ACTION_MOVE:
                /* Handle touching the hue/saturation circle */
                if (trackingTouch) {
                    // Offsets from the wheel center.
                    int x = touchX - (this.getHeight() / 2);
                    int y = touchY - (this.getHeight() / 2);
                    final double length = Math.sqrt(x * x + y * y);

                    if (length <= wheelRadius) {
                        // Inside the wheel, the angle in degrees plus 180 sets hue and distance
                        // over wheelRadius sets saturation.
                        hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);
                        hsv[1] = Math.max(0f, Math.min(1f, (float) (length / wheelRadius)));
                        notifyColorChanged();
                    } else if (touchX >= (this.getHeight() / 2)
                            && length >= indicatorRadius) {  // Handle touching the value Circle
                        // On the right half beyond indicatorRadius (no outer limit is checked),
                        // atan2 lies in [-π/2, π/2], so value runs from 0 at the top through 0.5
                        // at the right to 1 at the bottom.
                        final double valueAngle = (Math.atan2(y, x) / Math.PI + 0.5);
                        hsv[2] = (float) Math.max(0.0, Math.min(1.0, valueAngle));
                        notifyColorChanged();
                    }
                    // break leads to return true, keeping the gesture.
                    break;
                }
                // no break
            case MotionEvent.ACTION_UP: {
                // A MOVE while not tracking also lands here; tracking resets to true and super
                // handles the event.
                trackingTouch = true;
            }
            // no break
            default: return super.onTouchEvent(event);
        }

        return true;
    }

    /*
        Sets the current color
    */
    public void setColor(final int color) {
        // All three hsv components are replaced, so the dot and value pointer move too, and the
        // color is written back to the selected swatch.
        Color.colorToHSV(color, hsv);
        notifyColorChanged();
    }

    /**
     * Set an OnColorChangedListener to receive callbacks when the color changes
     * @param listener the listener
     */
    public void setOnColorChangedListener(final CallbackAdapter listener) {
        // notifyColorChanged posts updateRunnable only while a listener is set.
        colorListener = listener;
    }

    /**
     * Number of swatch-size units the height minus size10 is divided into.
     */
    private static final int MAX_COLORS = 7;
    /**
     * Debounce delay for listener callbacks.
     */
    private static final long COLOR_UPDATE_DELAY_TIME_MILLIS = 30;

    /**
     * Created in onSizeChanged; onDraw uses it for the value gradient.
     */
    public Matrix localMatrix;
}
