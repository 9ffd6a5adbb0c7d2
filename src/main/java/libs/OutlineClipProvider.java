/*
 * Supplies a view outline whose clip shape OutlineHelper.applyClip computes from the view's
 * current width and height.
 */
package libs;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class OutlineClipProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(final View view, final Outline outline) {
        OutlineHelper.applyClip(outline, view.getWidth(), view.getHeight());
    }
}
