package libs;

import com.fenbemex.widgets.MiSliderLayout;

/**
 * Work posted to the image slider's handler: kind 0 redraws the page that has just become
 * current, as the slider does when a scroll settles; kind 1 is one step of the slide show.
 */
public final class Refresher implements Runnable {
    public final MiSliderLayout layout;
    public final byte kind;

    public Refresher(MiSliderLayout layout, byte kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            layout.next();
            return;
        }
        ImagePage page = layout.currentPage;
        if (page != null && page.gallery != null) {
            page.gallery.refresh(0);
        }
    }
}
