/*
 * PopupWindow subclass that, on SDK versions below 14, replaces the platform's private
 * scroll-change listener with an AnchorScrollListener. The replacement is built from the
 * reflective mAnchor field, this window and the original listener. Each showAsDropDown and update
 * override first runs DeviceInfo.applyWorkaround and then delegates to PopupWindow unchanged.
 */
package libs;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

public final class ScrollSafePopupWindow extends PopupWindow {
    public ScrollSafePopupWindow(android.content.Context context) {
        super(context, null, 0);
        // On SDK 14 and above the stock listener is left in place and no reflection happens.
        if (DeviceInfo.getSdkVersion() < 14) {
            try {
                // Wrap the internal scroll listener so it can reach the anchor field.
                Field declaredField = PopupWindow.class.getDeclaredField("mAnchor");
                declaredField.setAccessible(true);
                Field declaredField2 = PopupWindow.class.getDeclaredField("mOnScrollChangedListener");
                declaredField2.setAccessible(true);
                // The original listener is read before the field is overwritten, so it can be
                // handed to the wrapper.
                ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = (ViewTreeObserver.OnScrollChangedListener) declaredField2.get(this);
                declaredField2.set(this, new AnchorScrollListener(declaredField, this, onScrollChangedListener));
            } catch (Exception e) {
            }
        }
    }

    @Override // android.widget.PopupWindow
    public final void showAsDropDown(android.view.View view, int i, int i2) {
        DeviceInfo.applyWorkaround();
        super.showAsDropDown(view, i, i2);
    }

    @Override // android.widget.PopupWindow
    public final void showAsDropDown(android.view.View view, int i, int i2, int i3) {
        DeviceInfo.applyWorkaround();
        super.showAsDropDown(view, i, i2, i3);
    }

    @Override // android.widget.PopupWindow
    public final void update(android.view.View view, int i, int i2, int i3, int i4) {
        DeviceInfo.applyWorkaround();
        super.update(view, i, i2, i3, i4);
    }
}
