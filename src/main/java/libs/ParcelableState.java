/*
 * Saved state for Android parcels, holding a parent state plus two ints and a flag. The
 * EMPTY_STATE sentinel means "no parent". The parent-taking constructor stores that sentinel as
 * null, while the loader constructor turns a missing parent into the sentinel. writeToParcel and
 * the single-argument Parcel constructor share the field order first, second, enabled.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableState implements Parcelable
{
    public static final Parcelable EMPTY_STATE = android.view.AbsSavedState.EMPTY_STATE;

    public static final Parcelable.Creator<ParcelableState> CREATOR = new ParcelCreatorFactory((byte) 4);

    public final Parcelable superState;

    public int first;
    public int second;
    public boolean enabled;

    public ParcelableState(Parcelable superState)
    {
        if(superState == null) {
            ErrorThrower.throwIllegalArgumentMessage("superState must not be null");
            // throw null raises a NullPointerException if the helper returns normally.
            throw null;
        }

        // A stored null means the parent passed in was EMPTY_STATE.
        this.superState = superState == EMPTY_STATE?null:superState;
    }

    public final Parcelable getSuperState()
    {
        return this.superState;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(first);
        dest.writeInt(second);
        // The flag is written as 1 or 0, and it is read back as true only for 1.
        dest.writeInt(enabled ? 1 : 0);
    }

    public ParcelableState()
    {
        this.superState = null;
    }

    public ParcelableState(Parcel parcel, ClassLoader loader)
    {
        Parcelable state = parcel.readParcelable(loader);
        // A missing parent becomes EMPTY_STATE, so superState is never null after this
        // constructor.
        this.superState = (Parcelable)(state != null?state:EMPTY_STATE);
    }

    public ParcelableState(ParcelableState other) {
        // Shares the parent reference rather than copying it.
        this.superState = other.superState;
        this.first = other.first;
        this.second = other.second;
        this.enabled = other.enabled;
    }

    public ParcelableState(Parcel parcel) {
        // Reads the three fields in the order that writeToParcel writes them; the parent is not
        // restored.
        this.superState = null;
        this.first = parcel.readInt();
        this.second = parcel.readInt();
        this.enabled = parcel.readInt() == 1;
    }

}
