package libs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of a view's saved state: it keeps the state of the view's superclass, which the view
 * restores first. EmptySavedState.EMPTY_STATE stands for a superclass that saved nothing and is
 * written as null.
 */
public abstract class AbsSavedState implements Parcelable {
    public final Parcelable superState;

    AbsSavedState() {
        this.superState = null;
    }

    protected AbsSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        this.superState = superState != EmptySavedState.EMPTY_STATE ? superState : null;
    }

    protected AbsSavedState(Parcel source, ClassLoader loader) {
        Parcelable state = source.readParcelable(loader);
        this.superState = state != null ? state : EmptySavedState.EMPTY_STATE;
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
