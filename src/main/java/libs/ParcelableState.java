package libs;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ParcelableState implements Parcelable
{
    /**
     * Sentinel for "no super state", used instead of null when constructing.
     */
    public static final EmptyParcelable EMPTY_STATE = new EmptyParcelable();

    public static final Creator<ParcelableState> CREATOR = CreatorFactory.create(new CastHelper((byte) 0));

    public final Parcelable superState;

    public ParcelableState(Parcelable superState)
    {
        // Callers must pass EMPTY_STATE, never null, to mean no super state.
        if(superState == null) {
            ErrorThrower.throwIllegalArgumentMessage("superState must not be null");
            // throw null raises NullPointerException if the line above returns.
            throw null;
        }

        // EMPTY_STATE is stored as null, so getSuperState returns null for it.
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
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(this.superState, flags);
    }

    public ParcelableState()
    {
        this.superState = null;
    }

    public ParcelableState(Parcel parcel, ClassLoader loader)
    {
        Parcelable state = parcel.readParcelable(loader);
        // A null read from the parcel becomes EMPTY_STATE here, not null as in the constructor
        // taking a state.
        this.superState = (Parcelable)(state != null?state:EMPTY_STATE);
    }

}
