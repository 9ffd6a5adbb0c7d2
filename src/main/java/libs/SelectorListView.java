/*
 * A list view that wraps each selector set on it in a SwitchableSelectorDrawable and keeps the
 * wrapper, so setSelectorEnabled can switch it and any drawable state change turns it back on. The
 * selector is drawn within selectorBounds before the children, and not at all while those bounds
 * are empty.
 */
package libs;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.AbsListView;

import com.fenbemex.widgets.MiListView;

import java.lang.reflect.Field;

public abstract class SelectorListView extends MiListView {

    public SwitchableSelectorDrawable selectorState;
    public final android.graphics.Rect selectorBounds;

    public SelectorListView(android.content.Context context) {
        super(context, null, 0);
        selectorBounds = new android.graphics.Rect();
        try {
            Field field = AbsListView.class.getDeclaredField("mIsChildViewEnabled");
            field.setAccessible(true);
        } catch (NoSuchFieldException ignored) {
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Drawing before super.dispatchDraw puts the selector beneath the child rows.
        if (!selectorBounds.isEmpty()) {
            Drawable selector = getSelector();
            selector.setBounds(selectorBounds);
            selector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // The null check covers a list on which setSelector hasn't run.
        if (selectorState != null) {
            selectorState.enabled = true;
        }
        getSelector();
    }

    @Override
    public void setSelector(Drawable drawable) {
        SwitchableSelectorDrawable wrapped = new SwitchableSelectorDrawable(drawable);
        selectorState = wrapped;
        super.setSelector(wrapped);
        drawable.getPadding(new android.graphics.Rect());
    }

    public void setSelectorEnabled(boolean z) {
        if (selectorState != null) {
            selectorState.enabled = z;
        }
    }
}
