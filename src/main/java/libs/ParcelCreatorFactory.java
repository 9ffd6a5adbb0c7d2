package libs;

import android.os.Parcel;
import android.os.Parcelable;

import moe.shizuku.api.BinderContainer;

public final class ParcelCreatorFactory implements Parcelable.Creator {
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
                return new ParcelableFile(source);
            case 2:
                return new RecordItem(source);
            case 3:
                return new ParcelableFolder(source);
            case 4:
                return new ParcelableState(source);
            default:
                return new ParcelableDefault(source);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (kind) {
            case 0:
                return new BinderContainer[size];
            case 1:
                return new ParcelableFile[size];
            case 2:
                return new RecordItem[size];
            case 3:
                return new ParcelableFolder[size];
            case 4:
                return new ParcelableState[size];
            default:
                return new ParcelableDefault[size];
        }
    }
}
