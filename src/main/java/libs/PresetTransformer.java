package libs;

import android.view.View;

/**
 * The image slider's page transitions: 0 depth, 1 zoom out, 2 cube, 3 fade, 4 flip; any other
 * kind is the plain slide, which leaves each page as it is laid out.
 */
public final class PresetTransformer implements PageTransformer {
    public final byte kind;

    public PresetTransformer(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void transformPage(View page, float position) {
        int width = page.getWidth();
        float offset = Math.abs(position);
        // Every preset starts from the untouched page, so switching presets leaves nothing behind.
        page.setTranslationX(0f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotationY(0f);
        page.setPivotX(width * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        if (offset >= 1f) {
            return;
        }
        switch (kind) {
            case 0:
                // The leaving page sinks behind the next one, which slides in over it.
                if (position > 0f) {
                    page.setTranslationX(-width * position);
                    float scale = 0.75f + 0.25f * (1f - offset);
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    page.setAlpha(1f - offset);
                }
                break;
            case 1: {
                float scale = Math.max(0.85f, 1f - offset);
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(0.5f + 0.5f * (scale - 0.85f) / 0.15f);
                break;
            }
            case 2:
                page.setPivotX(position < 0f ? width : 0f);
                page.setRotationY(90f * position);
                break;
            case 3:
                // Both pages stay in place and cross-fade.
                page.setTranslationX(-width * position);
                page.setAlpha(1f - offset);
                break;
            case 4:
                page.setTranslationX(-width * position);
                page.setRotationY(180f * position);
                page.setAlpha(offset < 0.5f ? 1f : 0f);
                break;
            default:
                break;
        }
    }
}
