package libs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of a view's saved state: it keeps the state of the view's superclass, which the view
 * restores first. Theta.Y stands for a superclass that saved nothing and is written as null.
 */
public abstract class Zeta implements Parcelable {
    public final Parcelable superState;

    Zeta() {
        this.superState = null;
    }

    protected Zeta(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState != Theta.Y ? superState : null;
    }

    protected Zeta(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        this.superState = state != null ? state : Theta.Y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }
}
