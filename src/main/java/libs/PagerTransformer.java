package libs;

public final class PagerTransformer extends Collectors {

    public final byte mode;

    public PagerTransformer(byte mode) {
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
                MathUtils.setPivotX(offset < 0 ? 0 : page.getWidth(), page);
                MathUtils.setScaleX(offset < 0 ? offset + 1 : 1 - offset, page);
                return;
            case 1:
                if (offset <= 0) {
                    MathUtils.setTranslationX(0, page);
                    MathUtils.setScaleX(1.f, page);
                    MathUtils.setScaleY(1.f, page);
                } else if (offset <= 1) {
                    float scaleFactor = 0.75f + (1 - Math.abs(offset)) * 0.25f;
                    MathUtils.setAlpha(1 - offset, page);
                    MathUtils.setPivotY(0.5f * page.getHeight(), page);
                    MathUtils.setTranslationX(page.getWidth() * -offset, page);
                    MathUtils.setScaleX(scaleFactor, page);
                    MathUtils.setScaleY(scaleFactor, page);
                }
                return;
            case 2:
                final float rotate = 180 * offset;
                final float alpha = (rotate > 90 || rotate < -90) ? 0 : 1;
                MathUtils.setAlpha(alpha, page);
                MathUtils.setPivotY(page.getHeight() * 0.5f, page);
                MathUtils.setPivotX(page.getWidth() * 0.5f, page);

                if (ViewStateHolder.useStateHolder) {
                    final ViewStateHolder vsh = ViewStateHolder.attach(page);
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
                final float translationX = offset < 0 ? 0
                        : page.getWidth() * -offset;
                MathUtils.setTranslationX(translationX, page);
                return;
        }
        float scaleFactor = (offset < 0 ? offset + 1 : Math.abs(1 - offset));
        MathUtils.setScaleX(scaleFactor, page);
        MathUtils.setScaleY(scaleFactor, page);

        MathUtils.setPivotX(page.getWidth() * 0.5f, page);
        MathUtils.setPivotY(page.getHeight() * 0.5f, page);

        float hiddenAlpha = (offset < -1 || offset > 1) ? 0 : 1 - (scaleFactor - 1);
        MathUtils.setAlpha(hiddenAlpha, page);
    }
}
