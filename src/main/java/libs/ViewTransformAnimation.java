/*
 * Applies stored rotation, scale, translation and alpha to a view by attaching itself as the
 * view's zero-length, fill-after animation, so the transform stays applied after the animation
 * ends. attach reuses one instance per view. applyTransform builds the matrix used both for
 * drawing and for bounds. updateBounds and invalidateBounds track the screen area the transformed
 * view covers.
 */
package libs;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK is the API level as a string; this flag is true below level 11.
     */
    public static final boolean LEGACY_SDK = Integer.parseInt(Build.VERSION.SDK) < 11;
    /**
     * Weak keys let a view be collected while it is still in the cache.
     */
    public static final WeakHashMap CACHE = new WeakHashMap();
    public final Camera camera = new Camera();
    public final WeakReference view;
    public float alpha = 1.0f;
    public final RectF bounds = new RectF();
    public final Matrix matrix = new Matrix();
    public boolean pivotEnabled;
    public float pivotX;
    public float pivotY;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public final RectF tempBounds = new RectF();
    public float translationX;
    public float translationY;

    public ViewTransformAnimation(android.view.View parent) {
        setDuration(0L);
        setFillAfter(true);
        parent.setAnimation(this);
        // The view is held weakly so the animation does not keep it alive, and each use checks for
        // null.
        this.view = new WeakReference(parent);
    }

    public static ViewTransformAnimation attach(android.view.View view) {
        ViewTransformAnimation viewTransformAnimation = (ViewTransformAnimation) CACHE.get(view);
        // A cached instance is reused only while it is still the view's current animation; if
        // another animation has replaced it, a new one is attached.
        if (viewTransformAnimation != null && viewTransformAnimation == view.getAnimation()) {
            return viewTransformAnimation;
        }
        viewTransformAnimation = new ViewTransformAnimation(view);
        CACHE.put(view, viewTransformAnimation);
        return viewTransformAnimation;
    }

    public final void computeBounds(RectF rectF, android.view.View view) {
        rectF.set(0.0f, 0.0f, (float) view.getWidth(), (float) view.getHeight());
        Matrix matrix = this.matrix;
        matrix.reset();
        applyTransform(matrix, view);
        matrix.mapRect(rectF);
        rectF.offset((float) view.getLeft(), (float) view.getTop());
        // Mirroring or rotation can flip the mapped rectangle, so left/right and top/bottom are
        // swapped back into order.
        if (rectF.right < rectF.left) {
            float f = rectF.right;
            rectF.right = rectF.left;
            rectF.left = f;
        }
        if (rectF.bottom < rectF.top) {
            float f2 = rectF.top;
            rectF.top = rectF.bottom;
            rectF.bottom = f2;
        }
    }

    @Override
    public final void applyTransformation(float f, Transformation transformation) {
        android.view.View view = (android.view.View) this.view.get();
        if (view != null) {
            transformation.setAlpha(this.alpha);
            applyTransform(transformation.getMatrix(), view);
        }
    }

    public final void invalidateBounds() {
        android.view.View view = (android.view.View) this.view.get();
        if (view != null && view.getParent() != null) {
            RectF rectF = this.tempBounds;
            computeBounds(rectF, view);
            // bounds holds the area from the last updateBounds, so the union repaints both the old
            // and the new area; floor and ceil round outward to whole pixels.
            rectF.union(this.bounds);
            ((android.view.View) view.getParent()).invalidate((int) Math.floor((double) rectF.left), (int) Math.floor((double) rectF.top), (int) Math.ceil((double) rectF.right), (int) Math.ceil((double) rectF.bottom));
        }
    }

    public final void updateBounds() {
        android.view.View view = (android.view.View) this.view.get();
        if (view != null) {
            computeBounds(this.bounds, view);
        }
    }

    public final void applyTransform(Matrix matrix, android.view.View view) {
        float width = (float) view.getWidth();
        float height = (float) view.getHeight();
        boolean z = this.pivotEnabled;
        float f = z ? this.pivotX : width / 2.0f;
        float f2 = z ? this.pivotY : height / 2.0f;
        // Camera.getMatrix overwrites matrix, and the translate pair makes the rotation turn about
        // the pivot instead of the origin.
        if (this.rotationX != 0.0f || this.rotationY != 0.0f || this.rotationZ != 0.0f) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(this.rotationX);
            camera.rotateY(this.rotationY);
            camera.rotateZ(-this.rotationZ);
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-f, -f2);
            matrix.postTranslate(f, f2);
        }
        if (this.scaleX != 1.0f || this.scaleY != 1.0f) {
            // The scale about the origin is shifted back so the pivot stays put: with width 100,
            // pivot 50 and scale 2, x 50 moves to 100, and (200 - 100) * -0.5 = -50 returns it to
            // 50.
            matrix.postScale(this.scaleX, this.scaleY);
            matrix.postTranslate(((this.scaleX * width) - width) * (-(f / width)), ((this.scaleY * height) - height) * (-(f2 / height)));
        }
        // Translation is applied last, after rotation and scale.
        matrix.postTranslate(this.translationX, this.translationY);
    }
}
