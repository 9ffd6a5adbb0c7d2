/*
 * Animated Drawable that strokes three lines in a 40dp box and morphs them between four resting
 * poses, numbered states 0 to 3. setState jumps straight to a state's final pose. start animates
 * from state toward targetState: it picks a mode for the pair and sets forwardAnimator to run
 * progress over 0..1 or 1..2. draw reads only mode, progress and the fixed dp sizes, so each frame
 * is recomputed from scratch. The running flag, progress, mode and state are shared between
 * setState, start, stop and draw.
 */
package libs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

public final class ProgressIconDrawable extends Drawable implements Animatable {

    /**
     * Static, so it is shared by every instance; applyColor on any drawable overwrites it, and
     * draw scales it by that drawable's drawAlpha.
     */
    public static int baseAlpha = 255;
    public final AnimatorFactory backwardAnimator;
    public final float gap;
    public final float halfLength;
    public final float halfUnit;
    public final int height;
    public final float innerSize;
    public final float lineLength;
    /**
     * Only setState synchronizes on this; start, stop and draw read the same fields without it.
     */
    public final Object lock;
    public final float offset;
    public final Paint strokePaint;
    public final float strokeWidth;
    public final float topOffset;
    public final float unit;
    public final int width;
    public final AnimatorFactory forwardAnimator;
    public final float startOffset;
    /**
     * Used twice: as the stroke width in dp, and as the selector for computeOffset's formula (1, 2
     * or 3; any other value gives 0).
     */
    public final int type;
    public final Paint fillPaint;
    /**
     * Animation position: 0 to 1 on ascending runs and 1 to 2 on descending ones. draw folds it
     * back into a 0..1 fraction.
     */
    public float progress;
    public float startProgress;
    /**
     * Set by start when a forward transition begins; setState and stop clear it.
     */
    public boolean running;
    public int state;
    /**
     * Which state pair is animating: 0 for 0/1, 1 for 0/2, 2 for 1/2, 3 for 1/3, 4 for 0/3 and 5
     * for 2/3. Every switch in draw depends on it.
     */
    public int mode;
    /**
     * State that start animates toward. The initial value 4 means no transition, so start then
     * only cancels the backward animator and redraws.
     */
    public int targetState;
    public IconConstantState constantState;
    /**
     * Set by setAlpha and multiplied into baseAlpha in draw. For example, baseAlpha 255 with
     * drawAlpha 128 gives 255 * 128 / 255 = 128.
     */
    private int drawAlpha = 255;

    public ProgressIconDrawable(int type) {
        this.lock = new Object();
        this.strokePaint = new Paint(1);
        this.fillPaint = new Paint(1);
        this.progress = 0.0f;
        this.startProgress = 0.0f;
        this.running = false;
        this.state = 0;
        this.mode = 0;
        this.targetState = 4;

        ProgressEvaluator fEvaluator = new ProgressEvaluator((byte) 2);
        ProgressEvaluator bEvaluator = new ProgressEvaluator((byte) 3);

        final Resources resources = AppUtils4.appContext.getResources();

        // Every size is converted from dp to pixels with the display density. At density 2, unit
        // is 2px, lineLength is 6px and the 40dp box becomes 80px.
        unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, resources.getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, resources.getDisplayMetrics());
        lineLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, resources.getDisplayMetrics());
        halfLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, resources.getDisplayMetrics());
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, resources.getDisplayMetrics());
        offset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, resources.getDisplayMetrics());
        halfUnit = unit / 2f;
        this.type = type;
        float mLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, resources.getDisplayMetrics());
        width = (int) (mLength);
        mLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, resources.getDisplayMetrics());
        height = (int) (mLength);
        // mLength is reused here as a 20dp line span that only serves to centre the lines. At
        // density 1, startOffset becomes (40 - 20) / 2 = 10.
        mLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, resources.getDisplayMetrics());
        innerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18.0f, resources.getDisplayMetrics());
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, type, resources.getDisplayMetrics());
        startOffset = (width - mLength) / 2;
        // Centres a block five lineLengths tall: at density 1 this is (40 - 5 * 3) / 2 = 12.5.
        topOffset = (height - 5 * lineLength) / 2;

        // A single starting value only; start sets the real two-value range before each run.
        float[] vals = {0.0f};

        // Forward run: 800 ms with a strong deceleration (factor 3), and ResetAction(0) attached
        // as its listener.
        final AnimatorFactory fAnim = new AnimatorFactory(this, fEvaluator);
        fAnim.setFloatValues(vals);
        this.forwardAnimator = fAnim;
        fAnim.interpolator = new DecelerateInterpolator(3.0f);
        fAnim.setDuration(800L);
        fAnim.addListener(new ResetAction(this, (byte) 0));

        // Backward run: 400 ms with the default deceleration and ResetAction(1). Here start only
        // cancels it.
        final AnimatorFactory bAnim = new AnimatorFactory(this, bEvaluator);
        bAnim.setFloatValues(0.0f, 0.0f);
        this.backwardAnimator = bAnim;
        bAnim.setDuration(400L);
        bAnim.interpolator = new DecelerateInterpolator();
        bAnim.addListener(new ResetAction(this, (byte) 1));

        this.constantState = new IconConstantState(this);
    }

    /**
     * Strokes use the full colour while fills are fixed at alpha 200. setBounds pins the drawable
     * to its intrinsic pixel size.
     */
    public final void applyColor(int color) {
        ProgressIconDrawable.baseAlpha = Color.alpha(color);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(color);

        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(color);
        this.fillPaint.setAlpha(200);

        setBounds(0, 0, width, height);
    }

    /**
     * True for progress up to 1, that is, ascending runs and resting poses. draw uses it to switch
     * rotation formulas during 1..2 runs.
     */
    public final boolean isFirstHalf() {
        final float progress;
        if ((progress = this.progress) <= 1.0f) {
            return true;
        }
        return false;
    }

    /**
     * Returns how far a line end is pulled in, chosen by type and mode. Modes 2 and 5 reverse the
     * motion so the offset shrinks as progress grows. At density 1 with type 2: mode 0 at progress
     * 0.5 gives (3 + 0.5) * 0.5 = 1.75; mode 2 at progress 1 gives 3.5 - 3.5 = 0.
     */
    public final float computeOffset(float progress) {
        if (this.type != 1) {
            if (this.type != 2) {
                if (this.type != 3) {
                    return 0.0f;
                }
                if (this.mode != 2 && this.mode != 5) {
                    return progress * this.lineLength;
                }
                return this.lineLength - progress * this.lineLength;
            } else {
                if (this.mode != 2 && this.mode != 5) {
                    return (this.lineLength + this.halfUnit) * progress;
                }
                final float span = this.lineLength + this.halfUnit;
                return span - progress * span;
            }
        } else {
            if (this.mode != 2 && this.mode != 5) {
                return progress * this.halfLength;
            }
            // With type 1 in mode 2 or 5, the end value is halfLength - (lineLength + unit), e.g.
            // 4 - 4 = 0 at density 1.
            return this.halfLength - (this.lineLength + this.unit) * progress;
        }
    }

    /**
     * Jumps to a pose without animating. Any running forward transition is cancelled first, even
     * when the requested state equals the current one.
     */
    public final void setState(int state) {
        synchronized (this.lock) {
            if (this.running) {
                this.forwardAnimator.cancel();
                this.running = false;
            }
            if (this.state == state) {
                return;
            }
            // States 1 to 3 land at progress 1, the end of an ascending run, in the mode that
            // reaches them from state 0. State 0 resets to mode 0 at progress 0.
            switch (state) {
                case 1: {
                    this.mode = 0;
                    this.progress = 1.0f;
                    break;
                }
                case 2: {
                    this.mode = 1;
                    this.progress = 1.0f;
                    break;
                }
                case 3: {
                    this.mode = 4;
                    this.progress = 1.0f;
                    break;
                }
                case 0: {
                    this.mode = 0;
                    this.progress = 0.0f;
                    break;
                }
            }
            // Values outside 0 to 3 still become the state, but mode and progress keep their
            // previous values.
            this.state = state;
            this.invalidateSelf();
        }
    }

    @Override
    public void draw(final Canvas canvas) {
        // Animation fraction mirrored back once progress passes 1
        final float fraction;
        // On a descending run progress 1.5 gives fraction 0.5, so runs over 1..2 retrace the 0..1
        // geometry backwards.
        if (this.progress <= 1.0f) {
            fraction = this.progress;
        } else {
            fraction = 2.0f - this.progress;
        }
        canvas.save();
        // width / 2 is integer division before widening to float, so an odd pixel width rounds
        // down; 81 gives 40.
        final float centerX = this.width / 2;
        final float centerY = this.height / 2;
        final float halfLine = this.lineLength / 2.0f;
        // Pivot for the inner rotations of the top and bottom lines, half a lineLength right of
        // centre.
        final float pivotX = halfLine + centerX;
        final float topY = this.topOffset + this.gap;
        final float startX = this.startOffset;
        final float endX = this.width - startX;

        // Top line
        int topAlpha = ProgressIconDrawable.baseAlpha * this.drawAlpha / 255;
        float topStartX;
        float topEndX;
        float topRotation;
        float outerPivotX;
        float outerPivotY;
        float outerRotation;
        switch (this.mode) {
            case 0: {
                // Mode 0 spins the top line about the centre to 225 degrees in the first half. In
                // the second half it keeps turning forward instead of reversing: at progress 1.5
                // the angle is 0.5 * 135 + 225 = 292.5, and at 2 it reaches 360.
                outerRotation = this.isFirstHalf() ? fraction * 225.0f : (1.0f - fraction) * 135.0f + 225.0f;
                outerPivotY = centerY;
                topEndX = endX - this.computeOffset(fraction);
                topStartX = this.lineLength * fraction + startX;
                outerPivotX = centerX;
                topRotation = 0.0f;
                break;
            }
            case 1: {
                topRotation = fraction * 90.0f;
                outerPivotX = startX + this.halfLength;
                outerPivotY = this.topOffset + this.lineLength;
                topStartX = this.lineLength * fraction + startX;
                outerRotation = 44.0f * fraction;
                topEndX = endX;
                break;
            }
            case 2: {
                topRotation = fraction * 90.0f;
                // The outer pivot slides linearly from the centre to the pivot mode 1 uses, so
                // both routes into state 2 end at the same point.
                outerPivotX = (startX + this.halfLength - centerX) * fraction + centerX;
                outerPivotY = (this.topOffset + this.lineLength - centerY) * fraction + centerY;
                topEndX = endX - this.computeOffset(fraction);
                topStartX = startX + this.lineLength;
                // At fraction 0 the angle is 225, the state 1 pose; at fraction 1 it is 225 - 181
                // = 44, the state 2 pose that mode 1 also ends at.
                outerRotation = -181.0f * fraction + 225.0f;
                break;
            }
            case 3: {
                // In mode 3 the top line only fades while holding state 1's 225-degree pose; at
                // fraction 0.25 with alpha 128 it draws at 96.
                topAlpha = (int) ((1.0f - fraction) * topAlpha);
                outerPivotY = centerY;
                topEndX = endX - this.computeOffset(1.0f);
                topStartX = startX + this.lineLength;
                outerPivotX = centerX;
                topRotation = 0.0f;
                outerRotation = 225.0f;
                break;
            }
            case 5: {
                final float remaining = 1.0f - fraction;
                outerPivotX = startX + this.halfLength;
                // In mode 5 the line's end runs from endX + lineLength at fraction 1 back to endX
                // at fraction 0, while it fades out.
                topEndX = this.lineLength - this.lineLength * remaining + endX;
                topStartX = startX + this.lineLength;
                topAlpha = (int) (topAlpha * remaining);
                outerPivotY = this.topOffset + this.lineLength;
                topRotation = 90.0f;
                outerRotation = 44.0f;
                break;
            }
            case 4:
                // Mode 4 fades the top line and then falls through to the untransformed default
                // geometry.
                topAlpha = (int) ((1.0f - fraction) * topAlpha);
                // fall through
            default: {
                topEndX = endX;
                topStartX = startX;
                topRotation = 0.0f;
                outerPivotX = 0.0f;
                outerPivotY = 0.0f;
                outerRotation = 0.0f;
                break;
            }
        }
        final Paint paint = this.strokePaint;
        paint.setAlpha(topAlpha);
        // Two rotations are stacked: the line turns about its inner pivot first, then the whole
        // result turns about the outer pivot.
        canvas.rotate(outerRotation, outerPivotX, outerPivotY);
        canvas.rotate(topRotation, pivotX, topY);
        canvas.drawLine(topStartX, topY, topEndX, topY, paint);
        // Resets the shared paint's alpha so the next line does not inherit this line's fade.
        paint.setAlpha(ProgressIconDrawable.baseAlpha);
        canvas.restore();
        canvas.save();

        // Middle line
        final float middleY = 5.0f * halfLine + this.topOffset;
        int middleAlpha = ProgressIconDrawable.baseAlpha * this.drawAlpha / 255;
        float middlePivotX;
        float middleStartX;
        float middleEndX;
        float middleRotation;
        switch (this.mode) {
            case 0: {
                // Mode 0 turns the middle line to 180 degrees in the first half; in the second
                // half it continues to 360 at progress 2.
                middleRotation = this.isFirstHalf() ? 180.0f * fraction : (1.0f - fraction) * 180.0f + 180.0f;
                middleEndX = endX - this.computeOffset(fraction) * fraction / 2.0f;
                middlePivotX = centerX;
                middleStartX = startX;
                break;
            }
            case 1: {
                // Mode 1 fades the middle line out with no movement; mode 2 also slides its start
                // in by up to gap.
                middleAlpha = (int) ((1.0f - fraction) * middleAlpha);
                middlePivotX = centerX;
                middleEndX = endX;
                middleStartX = startX;
                middleRotation = 0.0f;
                break;
            }
            case 2: {
                final float remaining = 1.0f - fraction;
                middleAlpha = (int) (middleAlpha * remaining);
                middleStartX = remaining * this.gap + startX;
                middlePivotX = centerX;
                middleEndX = endX;
                middleRotation = 0.0f;
                break;
            }
            case 3: {
                // Both branches reduce to fraction * 135, so mode 3 rotates the middle line
                // linearly to 135 degrees.
                middleRotation = this.isFirstHalf() ? fraction * 135.0f : 135.0f - (1.0f - fraction) * 135.0f;
                middleStartX = halfLine + this.halfLength - (1.0f - fraction) * this.gap + startX;
                middleEndX = fraction * this.unit + endX;
                middlePivotX = centerX + this.lineLength + this.halfUnit;
                break;
            }
            case 5:
                // Mode 5 fades the middle line in by fraction, then reuses mode 4's geometry.
                middleAlpha = (int) (middleAlpha * fraction);
                // fall through
            case 4: {
                // Modes 4 and 5 turn the middle line to 135 degrees about a pivot right of centre,
                // while its start moves inward.
                middleRotation = fraction * 135.0f;
                middleStartX = (halfLine + this.halfLength) * fraction + startX;
                middleEndX = fraction * this.unit + endX;
                middlePivotX = centerX + this.lineLength + this.halfUnit;
                break;
            }
            default: {
                middlePivotX = centerX;
                middleEndX = endX;
                middleStartX = startX;
                middleRotation = 0.0f;
                break;
            }
        }
        paint.setAlpha(middleAlpha);
        canvas.rotate(middleRotation, middlePivotX, centerX);
        canvas.drawLine(middleStartX, middleY, middleEndX, middleY, paint);
        paint.setAlpha(ProgressIconDrawable.baseAlpha * this.drawAlpha / 255);
        canvas.restore();
        canvas.save();

        // Bottom line
        final float fullHeight = this.height;
        // The bottom line mirrors the top one: it sits gap above bottomEdge, just as topY sits gap
        // below topOffset.
        final float bottomEdge = fullHeight - this.topOffset;
        final float bottomY = bottomEdge - this.gap;
        float bottomPivotX = centerX;
        float bottomStartX = startX;
        float bottomEndX = endX;
        float bottomPivotY;
        float bottomRotation;
        float outerBottomRotation;
        switch (this.mode) {
            case 0: {
                // Mode 0 turns the bottom line to 135 degrees in the first half, then on to 360 at
                // progress 2: (1 - 0) * 225 + 135.
                outerBottomRotation = this.isFirstHalf() ? 135.0f * fraction : (1.0f - fraction) * 225.0f + 135.0f;
                bottomPivotY = centerY;
                bottomEndX -= this.computeOffset(fraction);
                bottomStartX = this.lineLength * fraction + startX;
                bottomRotation = 0.0f;
                break;
            }
            case 1: {
                // In mode 1 the inner tilt is -90 * fraction on ascending runs and +90 * fraction
                // on descending ones.
                bottomRotation = this.isFirstHalf() ? -90.0f * fraction : 90.0f * fraction;
                bottomPivotX = startX + this.halfLength;
                bottomPivotY = bottomEdge - this.lineLength;
                bottomStartX = this.lineLength * fraction + startX;
                outerBottomRotation = fraction * -44.0f;
                break;
            }
            case 2: {
                bottomPivotX += (startX + this.halfLength - centerX) * fraction;
                bottomPivotY = centerY + (centerY - this.topOffset - this.lineLength) * fraction;
                bottomEndX -= this.computeOffset(fraction);
                bottomRotation = fraction * -90.0f;
                bottomStartX += this.lineLength;
                // Mode 2 moves the bottom line from 135 to 135 + 181 = 316 degrees, which equals
                // mode 1's end angle of -44 modulo 360.
                outerBottomRotation = 181.0f * fraction + 135.0f;
                break;
            }
            case 3: {
                final float shift = this.lineLength * fraction;
                bottomPivotX += shift;
                bottomPivotY = centerY - shift;
                bottomEndX -= this.computeOffset(1.0f);
                bottomStartX = (this.halfLength + this.unit) * fraction + this.lineLength + startX;
                // Mode 3 turns the bottom line from 135 to 45 degrees. Mode 4 reaches the same 45
                // from 0, so both routes agree on state 3.
                outerBottomRotation = -90.0f * fraction + 135.0f;
                bottomRotation = 0.0f;
                break;
            }
            case 4: {
                final float shift = this.lineLength * fraction;
                bottomPivotX += shift;
                bottomPivotY = centerY - shift;
                bottomEndX -= this.computeOffset(fraction);
                outerBottomRotation = 45.0f * fraction;
                bottomStartX = this.offset * fraction + startX;
                bottomRotation = 0.0f;
                break;
            }
            case 5: {
                final float remaining = 1.0f - fraction;
                bottomRotation = remaining * -90.0f;
                // Mode 5 runs from -44 at fraction 0 (the state 2 pose) to -44 + 89 = 45 at
                // fraction 1 (the state 3 pose).
                outerBottomRotation = 89.0f * fraction + -44.0f;
                bottomPivotX = (centerX + this.lineLength - startX - this.halfLength) * fraction + (startX + this.halfLength);
                bottomPivotY = (this.topOffset + centerY - fullHeight) * fraction + (bottomEdge - this.lineLength);
                bottomEndX -= this.computeOffset(remaining);
                bottomStartX = this.offset - (this.halfLength + this.unit) * remaining + startX;
                break;
            }
            default: {
                bottomPivotY = 0.0f;
                bottomRotation = 0.0f;
                bottomPivotX = 0.0f;
                outerBottomRotation = 0.0f;
                break;
            }
        }
        canvas.rotate(outerBottomRotation, bottomPivotX, bottomPivotY);
        canvas.rotate(bottomRotation, pivotX, bottomY);
        canvas.drawLine(bottomStartX, bottomY, bottomEndX, bottomY, paint);
    }

    @Override
    public final Drawable.ConstantState getConstantState() {
        // changingConfigurations is refreshed on every call before the shared state object is
        // returned.
        this.constantState.changingConfigurations = this.getChangingConfigurations();
        return this.constantState;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.width;
    }

    @Override
    public final int getOpacity() {
        // The strokes are drawn with partial alpha, so the icon is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public final Drawable mutate() {
        // Replaces the constant state with a new IconConstantState built from this drawable, and
        // returns the same instance.
        this.constantState = new IconConstantState(this);
        return this;
    }

    @Override
    public final void setAlpha(final int alpha) {
        // Stores the alpha for draw to scale baseAlpha by, and also applies it to the stroke paint
        // right away.
        this.drawAlpha = alpha;
        this.strokePaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
        this.strokePaint.setColorFilter(colorFilter);
    }

    /**
     * Does nothing while a forward run is active. Otherwise, when targetState is set and differs
     * from state, it picks the mode for that pair. It then sets the progress range, starts the
     * forward animator, cancels any active backward animator and redraws.
     */
    @Override
    public final void start() {
        if (this.running) {
            return;
        }
        final int targetState = this.targetState;
        if (targetState != 4) {
            final int state = this.state;
            if (targetState != state) {
                this.running = true;
                final boolean from0 = state == 0;
                final boolean from1 = state == 1;
                final boolean from2 = state == 2;
                final boolean from3 = state == 3;
                final boolean to0 = targetState == 0;
                final boolean to1 = targetState == 1;
                final boolean to2 = targetState == 2;
                final boolean to3 = targetState == 3;
                // Whether the animation runs from 0 to 1 rather than from 1 to 2
                boolean ascending = from0;
                if ((from0 && to1) || (from1 && to0)) {
                    this.mode = 0;
                }
                else if ((from1 && to2) || (from2 && to1)) {
                    this.mode = 2;
                    ascending = from1;
                }
                else if ((from0 && to2) || (from2 && to0)) {
                    this.mode = 1;
                }
                else if ((from1 && to3) || (from3 && to1)) {
                    this.mode = 3;
                    ascending = from1;
                }
                else if ((from0 && to3) || (from3 && to0)) {
                    this.mode = 4;
                }
                else if ((from2 && to3) || (from3 && to2)) {
                    this.mode = 5;
                    ascending = from2;
                }
                else {
                    // running is already true at this point. For a state outside 0 to 3, or a
                    // target other than 0 to 3 and 4, it stays true when this throws.
                    throw new IllegalStateException("Animating from " + state + " to " + targetState + " is not supported");
                }
                float[] floatValues;
                if (ascending) {
                    floatValues = new float[] { 0.0f, 1.0f };
                }
                else {
                    floatValues = new float[] { 1.0f, 2.0f };
                }
                final AnimatorFactory forwardAnimator = this.forwardAnimator;
                forwardAnimator.setFloatValues(floatValues);
                forwardAnimator.start();
            }
        }
        // A playState of 1 or the running flag counts as active; the same check is used for the
        // forward animator in stop.
        if (this.backwardAnimator.playState == 1 || this.backwardAnimator.running) {
            this.backwardAnimator.cancel();
        }
        this.invalidateSelf();
    }

    @Override
    public final void stop() {
        // While a forward run is active, end() finishes it and the method returns without clearing
        // running itself. Otherwise running is cleared and the drawable redraws.
        if (this.running) {
            final AnimatorFactory forwardAnimator = this.forwardAnimator;
            if (forwardAnimator.playState == 1 || forwardAnimator.running) {
                forwardAnimator.end();
                return;
            }
        }
        this.running = false;
        this.invalidateSelf();
    }
}
