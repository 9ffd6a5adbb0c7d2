/*
 * Holds the drawing state of a switch-style control: paints, path, rectangles, corner radii and a
 * text label. Its measurements come from the subtitle text size and a fixed padding. setChecked
 * starts an animation toward 1 or 0 whenever the checked state changes.
 */
package libs;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenbemex.AppImpl;

public final class SwitchDrawable {
    /**
     * One interpolator instance is shared by every SwitchDrawable.
     */
    public static final SwitchInterpolator interpolator;
    public AnimatorFactory animator;
    public boolean checked;
    public float endScale;
    public final float[] corners;
    public final Rect dirtyRect;
    public final Rect boundsRect;
    public final Paint paint;
    public final Path path;
    public final int padding;
    public final RectF rect;
    public float startScale;
    public int state;
    public final int size;
    public String text;
    public final Rect textBounds;
    public final Paint textPaint;
    public final ParentView view;

    static {
        interpolator = new SwitchInterpolator((byte) 0);
    }

    public SwitchDrawable(ParentView view) {
        this.path = new Path();
        this.rect = new RectF();
        this.boundsRect = new Rect();
        this.textBounds = new Rect();
        this.dirtyRect = new Rect();
        this.startScale = 0.9F;
        this.endScale = 0.9F;
        int textSize;
        int radius;
        this.view = view;
        this.paint = new Paint(1);
        this.textPaint = new Paint(1);
        this.textPaint.setAlpha(0);
        this.textPaint.setColor(-65536);
        this.textPaint.setStyle(android.graphics.Paint.Style.FILL);
        // The label is 1.2 times the subtitle size, truncated to a whole number.
        textSize = (int) (DisplayUtils.subtitleSize * 1.2F);
        this.textPaint.setTextSize(textSize);
        view.invalidate(dirtyRect);
        this.padding = DisplayUtils.size10;
        // For example, a text size of 30 and a padding of 10 give size 50 and a radius of int(50 /
        // 2.5) = 20.
        this.size = textSize + (this.padding * 2);
        radius = (int) (size / 2.5F);
        // Four x/y radius pairs, with the third pair zero so that one corner stays square.
        this.corners = new float[]{radius, radius, radius, radius, 0, 0, radius, radius};
        this.view.invalidate(this.dirtyRect);
    }

    public final void setChecked(boolean checked) {
        // An unchanged state returns early, so a running animation is not restarted.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (this.animator != null) {
            // The previous animator is ended before it is replaced, so two never drive the
            // drawable at once.
            this.animator.notifyEnd();
        }
        this.animator = new AnimatorFactory(this, interpolator);
        this.animator.setFloatValues(new float[]{checked ? 1F : 0F});
        // The duration is 0 when animations are off. Otherwise checking takes 300 ms and
        // unchecking takes 150 ms.
        this.animator.setDuration(!AppImpl.storage.isAnimations() ? 0L : checked ? 300L : 150L);
        this.animator.start();
    }
}
