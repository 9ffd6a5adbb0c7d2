/*
 * Applies one of several page animations to a view, choosing the effect from a mode byte fixed at
 * construction. transform takes an offset and sets the page's pivot, scale, translation, alpha or
 * rotation through helper calls. Modes 0 to 3 each have their own branch, and any other mode uses
 * a shared zoom-and-fade path. isPagingEnabled returns true for mode 1 and defers to the
 * superclass for every other mode.
 */
package libs;

public final class PagerTransformer extends Collectors {

    public final byte mode;

    public PagerTransformer(byte mode) {
        // Passes the fixed value 6 to the superclass whatever the mode.
        super((byte) 6);
        this.mode = mode;
    }

    @Override
    public boolean isPagingEnabled() {
        switch (mode) {
            case 1:
                return true;
        }
        return super.isPagingEnabled();
    }

    @Override
    public final void transform(float positionOffset, android.view.View page) {
        final float offset = positionOffset;
        switch (mode) {
            case 0:
                // Negative offsets pivot on the left edge and positive ones on the right edge. The
                // horizontal scale shrinks with distance from 0: offset -0.25 gives pivot 0 and
                // scale 0.75, and offset 0.25 gives pivot width and scale 0.75.
                BinaryMath.setPivotX(offset < 0 ? 0 : page.getWidth(), page);
                BinaryMath.setScaleX(offset < 0 ? offset + 1 : 1 - offset, page);
                return;
            case 1:
                // Offsets at or below 0 reset the page to full size. Offsets up to 1 shrink the
                // page from 1 toward 0.75, fade it and translate it back against its movement. At
                // 0.5 the scale is 0.875, alpha is 0.5 and the translation is minus half the
                // width. Offsets above 1 change nothing.
                if (offset <= 0) {
                    BinaryMath.setTranslationX(0, page);
                    BinaryMath.setScaleX(1.f, page);
                    BinaryMath.setScaleY(1.f, page);
                } else if (offset <= 1) {
                    float scaleFactor = 0.75f + (1 - Math.abs(offset)) * 0.25f;
                    BinaryMath.setAlpha(1 - offset, page);
                    BinaryMath.setPivotY(0.5f * page.getHeight(), page);
                    BinaryMath.setTranslationX(page.getWidth() * -offset, page);
                    BinaryMath.setScaleX(scaleFactor, page);
                    BinaryMath.setScaleY(scaleFactor, page);
                }
                return;
            case 2:
                final float rotate = 180 * offset;
                // The page shows only while the rotation stays within 90 degrees. For example,
                // offset 0.6 gives 108 degrees and alpha 0.
                final float alpha = (rotate > 90 || rotate < -90) ? 0 : 1;
                BinaryMath.setAlpha(alpha, page);
                BinaryMath.setPivotY(page.getHeight() * 0.5f, page);
                BinaryMath.setPivotX(page.getWidth() * 0.5f, page);

                // On the legacy path the angle is stored in a helper attached to the view, and
                // bounds are updated and invalidated only when the angle changes.
                if (ViewTransformAnimation.LEGACY_SDK) {
                    final ViewTransformAnimation vsh = ViewTransformAnimation.attach(page);
                    if (vsh.rotationY != rotate) {
                        vsh.updateBounds();
                        vsh.rotationY = rotate;
                        vsh.invalidateBounds();
                    }
                } else {
                    ViewProperties.applyRotationY(rotate, page);
                }
                return;
            case 3:
                // Positive offsets are translated back by offset times width so the page holds
                // still; negative offsets leave the page where it is.
                final float translationX = offset < 0 ? 0
                        : page.getWidth() * -offset;
                BinaryMath.setTranslationX(translationX, page);
                return;
        }
        // Within -1..1 the scale is 1 minus the distance from 0, so offsets -0.4 and 0.4 both give
        // 0.6. Outside that range alpha is forced to 0.
        float scaleFactor = (offset < 0 ? offset + 1 : Math.abs(1 - offset));
        BinaryMath.setScaleX(scaleFactor, page);
        BinaryMath.setScaleY(scaleFactor, page);

        BinaryMath.setPivotX(page.getWidth() * 0.5f, page);
        BinaryMath.setPivotY(page.getHeight() * 0.5f, page);

        float hiddenAlpha = (offset < -1 || offset > 1) ? 0 : 1 - (scaleFactor - 1);
        BinaryMath.setAlpha(hiddenAlpha, page);
    }
}
