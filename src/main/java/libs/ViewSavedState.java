package libs;

import android.os.Parcel;

/**
 * A view's saved state read back from a parcel: only the superclass's state, which the view
 * restores first (CastHelper's creator for kinds other than 0).
 */
public class ViewSavedState extends AbsSavedState {
    public ViewSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
