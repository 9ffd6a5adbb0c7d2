package libs;

import android.os.Parcel;

/**
 * What ParcelCreator2 kind 2 reads back: a length-prefixed block of bytes carried through a
 * parcel unchanged (null for a negative length).
 */
public final class ParcelHolder {
    public final byte[] data;

    public ParcelHolder(Parcel parcel) {
        this.data = parcel.createByteArray();
    }
}
