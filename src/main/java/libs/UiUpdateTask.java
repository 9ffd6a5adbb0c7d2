package libs;

import com.fenbemex.widgets.MiCircleView;

/**
 * Shows a loading progress on the UI thread. Kind 2: the percent read of a page's full-size
 * image, as text in the page's progress circle.
 */
public final class UiUpdateTask implements Runnable {
    public final Object target;
    public final float value;
    public final byte kind;

    public UiUpdateTask(Object target, float value, byte kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        MiCircleView circle = ((LargeImageSource) target).source.circleView;
        if (circle != null) {
            circle.setText(Math.min(100, (int) value) + "%");
        }
    }
}
