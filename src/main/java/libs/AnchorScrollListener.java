package libs;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * The scroll listener ScrollSafePopupWindow puts in place of the popup's own: it passes each
 * scroll on to the original listener only while the popup's anchor view (a weak reference in the
 * anchor field) is still there.
 */
public final class AnchorScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final Field anchorField;
    public final PopupWindow popup;
    public final ViewTreeObserver.OnScrollChangedListener listener;

    public AnchorScrollListener(Field anchorField, PopupWindow popup, ViewTreeObserver.OnScrollChangedListener listener) {
        this.anchorField = anchorField;
        this.popup = popup;
        this.listener = listener;
    }

    @Override
    public void onScrollChanged() {
        try {
            WeakReference anchor = (WeakReference) anchorField.get(popup);
            if (anchor == null || anchor.get() == null) {
                return;
            }
        } catch (IllegalAccessException e) {
            return;
        }
        if (listener != null) {
            listener.onScrollChanged();
        }
    }
}
