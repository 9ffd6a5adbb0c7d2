package libs;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableState implements Parcelable {
    public int first;
    public int second;
    public boolean enabled;

    public ParcelableState() {
    }

    public ParcelableState(ParcelableState other) {
        this.first = other.first;
        this.second = other.second;
        this.enabled = other.enabled;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: first, second, enabled.
     */
    public ParcelableState(Parcel parcel) {
        this.first = parcel.readInt();
        this.second = parcel.readInt();
        // The boolean travels as an int; 1 reads as true, any other value as false.
        this.enabled = parcel.readInt() == 1;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(first);
        dest.writeInt(second);
        dest.writeInt(enabled ? 1 : 0);
    }

    /**
     * Parcelable lookup finds this static CREATOR field by name.
     */
    public static final Parcelable.Creator<ParcelableState> CREATOR = new ParcelCreatorFactory((byte) 4);
}
