/*
 * Layout params that add an anchor index and anchor flags to LayoutParamsBase; each of the four
 * constructors passes its arguments to the matching super constructor and then resets both fields
 * to their defaults.
 */
package libs;

import android.util.AttributeSet;
import android.view.ViewGroup;

public final class AnchorLayoutParams extends LayoutParamsBase {
    /**
     * -1 is the default set by every constructor.
     */
    public int anchorIndex;


    /**
     * Starts at 0 in every constructor, so no flag bits are set.
     */
    public int anchorFlags;


    public AnchorLayoutParams(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        this.anchorIndex = -1;
        this.anchorFlags = 0;
    }

    public AnchorLayoutParams(int i, int i2) {
        super(i, i2);
        this.anchorIndex = -1;
        this.anchorFlags = 0;
    }

    public AnchorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
        this.anchorIndex = -1;
        this.anchorFlags = 0;
    }

    public AnchorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
        this.anchorIndex = -1;
        this.anchorFlags = 0;
    }
}
