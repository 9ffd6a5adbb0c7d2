/*
 * One Parcelable.Creator class handles several parcel types. kind, fixed at construction, picks
 * which type createFromParcel builds from the Parcel and which array type newArray returns.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

import moe.shizuku.api.BinderContainer;

/**
 * The creators of several parcelables; kind picks the type. Nothing builds kinds 1, 3 or the default:
 * they read the root service's file record (ParcelableRecord) and the call-state parcel (ParcelState).
 */
public final class ParcelCreatorFactory implements Parcelable.Creator {
    /**
     * Kinds 0 to 4 map to BinderContainer, ParcelableRecord, RecordItem, ParcelableRecord and
     * ParcelableState, so kinds 1 and 3 behave alike. Any other value maps to ParcelState.
     */
    public final byte kind;

    public ParcelCreatorFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        switch (kind) {
            case 0:
                return new BinderContainer(source);
            case 1:
                return new ParcelableRecord(source);
            case 2:
                return new RecordItem(source);
            case 3:
                return new ParcelableRecord(source);
            case 4:
                return new ParcelableState(source);
            default:
                return new ParcelState(source);
        }
    }

    /**
     * For each kind this must return the same element type that createFromParcel builds, because
     * Parcel fills the array it creates with those objects.
     */
    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BinderContainer[size];
            case 1:
                return new ParcelableRecord[size];
            case 2:
                return new RecordItem[size];
            case 3:
                return new ParcelableRecord[size];
            case 4:
                return new ParcelableState[size];
            default:
                return new ParcelState[size];
        }
    }
}
