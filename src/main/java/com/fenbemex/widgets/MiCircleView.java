/*
 * View that hands its drawing and sizing to a CircleState. It reports a fixed size chosen in the
 * constructor or in setDimensions, and it keeps redrawing while CircleState.draw returns true.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import libs.CircleState;
import libs.DisplayUtils;
import libs.LocaleHelper;

public class MiCircleView extends View {
    public float baseSize;
    public final CircleState circleState = new CircleState(true);
    public int measuredHeight;
    public int measuredWidth;

    public MiCircleView(Context context) {
        this(context, null);
    }

    public MiCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float size = CircleState.unitSize * 5.3f;
        int h = (int) (2.0f * size);
        // The circle is 2 × size across. With unitSize 10, size is 53 and h is 106; the width adds
        // 16 dp units, and the height adds the text size plus size5 only when text is shown.
        setDimensions(size, DisplayUtils.dpUnit * 16 + h, h + (circleState.showText ? CircleState.textSize + DisplayUtils.size5 : 0));
    }

    public final void setDimensions(float size, int width, int height) {
        measuredWidth = width;
        measuredHeight = height;
        baseSize = size;
        // requestLayout makes onMeasure run again with the new fields.
        requestLayout();
    }

    public final void show() {
        circleState.setShown(true);
        invalidate();
    }

    public final void hide() {
        circleState.setShown(false);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (circleState.draw(canvas)) {
            invalidate();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden, so the view always takes the stored size.
        setMeasuredDimension(measuredWidth, measuredHeight);
        int h = measuredHeight;
        int w = measuredWidth;
        float s = baseSize;
        circleState.setSize(s, w, h);
    }

    public void setStrokeWidth(int w) {
        CircleState cs = circleState;
        cs.progressPaint.setStrokeWidth((float) w);
        cs.trackPaint.setStrokeWidth((float) w);
    }

    public void setText(String text) {
        text = LocaleHelper.localizeDigits(text);
        circleState.text = text;
        Paint tp = circleState.textPaint;
        tp.setTextSize(CircleState.textSize);
        // Digits are localized first and the width is measured after the text size is set, so it
        // matches the stored text.
        circleState.textWidth = tp.measureText(text);
        invalidate();
    }
}
