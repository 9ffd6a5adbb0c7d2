/*
 * Layout parameters for MiViewPager children, holding position, child index, a decor flag and
 * weight. The no-argument form sets both dimensions to -1, MATCH_PARENT.
 */
package libs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.fenbemex.widgets.MiViewPager;

public final class PagerLayoutParams extends ViewGroup.LayoutParams {
    public int position;
    public int childIndex;
    public boolean isDecor;
    public float weight = 0.0f;

    public PagerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, MiViewPager.LAYOUT_ATTRS);
        // the gravity attribute is read but not stored
        array.getInteger(0, 48);
        // Recycling hands the TypedArray back for reuse, so it must not be read afterward.
        array.recycle();
    }

    public PagerLayoutParams() {
        super(-1, -1);
    }
}
