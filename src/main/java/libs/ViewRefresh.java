/*
 * Loads a new list of items into an image viewer's slider, choosing the start position by kind.
 * Kind 0 starts at the first item and hides the main loader. Any other kind keeps the current
 * position where the new list allows, closes the viewer through a back press when no slides
 * remain, and otherwise shows a done toast.
 */
package libs;

import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiSliderLayout;

import java.util.ArrayList;

final public class ViewRefresh implements Runnable {

    public final byte kind;
    public final ArrayList items;
    public final ImageViewerActivity activity;

    public ViewRefresh(ImageViewerActivity imageViewerActivity, ArrayList arrayList, byte b) {
        this.kind = b;
        this.activity = imageViewerActivity;
        this.items = arrayList;
    }

    @Override
    public final void run() {
        switch (kind) {
            case (byte) 0:
                ImageViewerActivity imageViewerActivity = activity;
                ArrayList arrayList = items;
                int i = ImageViewerActivity.DEFAULT_MODE;
                imageViewerActivity.slider.setSliderList(0, arrayList);
                imageViewerActivity.mainImageLoader.hide();
                return;
            default:
                ImageViewerActivity imageViewerActivity2 = activity;
                ArrayList arrayList2 = items;
                int i2 = ImageViewerActivity.DEFAULT_MODE;
                MiSliderLayout sliderLayout = imageViewerActivity2.slider;
                // Clamps the current position to the last index of the new list: position 5 with 3
                // items gives min(5, 2) = 2, while an empty list gives -1.
                sliderLayout.setSliderList(Math.min(sliderLayout.getCurrentPosition(), arrayList2.size() - 1), arrayList2);
                // With no slides left, the viewer is left through onBackPressed instead of showing
                // the done toast.
                if (imageViewerActivity2.slider.getSliderCount() < 1) {
                    imageViewerActivity2.onBackPressed();
                    return;
                } else {
                    ToastUtils.show(LocaleHelper.getString(R.string.done));
                    return;
                }
        }
    }
}
