package libs;

import android.os.Parcel;

/**
 * Rebuilds saved states from a parcel with the given class loader (CastHelper).
 */
public interface EntryFrameListener {
    java.lang.Object createFromParcel(Parcel parcel, ClassLoader classLoader);

    java.lang.Object[] newArray(int size);
}
