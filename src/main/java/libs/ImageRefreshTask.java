/*
 * Updates an MiImageView: mode 0 only invalidates it so it redraws, any other mode clears its
 * bitmap and turns its chart off.
 */
package libs;

import com.fenbemex.widgets.MiImageView;

public final class ImageRefreshTask implements Runnable {
    public final byte mode;
    public final MiImageView view;

    public ImageRefreshTask(MiImageView miImageView, byte b) {
        this.mode = b;
        this.view = miImageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.view.invalidate();
                return;
            default:
                this.view.setImageBitmap(null);
                this.view.setChartEnabled(false);
                return;
        }
    }
}
