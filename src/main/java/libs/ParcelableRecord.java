/*
 * Holds an immutable entry with a title, a path, a timestamp, a size and three flags, and moves it
 * between Android components through a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order and with the same widths, and each boolean takes one byte.
 * CREATOR is the static field Android looks up to rebuild instances from a parcel.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableRecord implements Parcelable {
    public static final Creator<ParcelableRecord> CREATOR = new ParcelCreator();
    public final java.lang.String title;
    public final boolean visible;
    public final long timestamp;
    public final long size;
    public final java.lang.String path;
    public final boolean hidden;
    public final boolean readOnly;

    public ParcelableRecord(java.lang.String title, boolean visible, long timestamp, long size, java.lang.String path, boolean hidden, boolean readOnly) {
        this.title = title;
        this.visible = visible;
        this.timestamp = timestamp;
        this.size = size;
        this.path = path;
        this.hidden = hidden;
        this.readOnly = readOnly;
    }

    public ParcelableRecord(Parcel parcel) {
        this.title = parcel.readString();
        // Any nonzero byte reads as true, while writeToParcel only writes 0 or 1.
        this.visible = parcel.readByte() != (byte) 0;
        this.timestamp = parcel.readLong();
        this.size = parcel.readLong();
        this.path = parcel.readString();
        this.hidden = parcel.readByte() != (byte) 0;
        this.readOnly = parcel.readByte() != (byte) 0;
    }

    @Override
    public final int describeContents() {
        // 0 declares that the contents include no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeByte(this.visible ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.timestamp);
        parcel.writeLong(this.size);
        parcel.writeString(this.path);
        parcel.writeByte(this.hidden ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.readOnly ? (byte) 1 : (byte) 0);
    }
}
