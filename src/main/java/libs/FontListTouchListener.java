package libs;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ArrayAdapter;

import com.fenbemex.activities.FontViewerActivity;

/**
 * Pinching the font list scales the preview size of its rows (itemSize) between half and four
 * times the primary text size. Other touches go on to the list.
 */
public final class FontListTouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener implements View.OnTouchListener {
    public final FontViewerActivity activity;
    public final ScaleGestureDetector detector;

    public FontListTouchListener(FontViewerActivity activity) {
        this.activity = activity;
        this.detector = new ScaleGestureDetector(activity, this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        detector.onTouchEvent(event);
        return detector.isInProgress();
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        int base = DisplayUtils.primaryTextSize;
        int size = Math.round(activity.itemSize * scaleDetector.getScaleFactor());
        size = Math.max(base / 2, Math.min(base * 4, size));
        if (size != activity.itemSize) {
            activity.itemSize = size;
            if (activity.listView.getAdapter() instanceof ArrayAdapter) {
                ((ArrayAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
            }
        }
        return true;
    }
}
