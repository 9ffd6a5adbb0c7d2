/*
 * Parcelable creator that rebuilds a ParcelableRecord from a parcel and allocates typed
 * ParcelableRecord arrays for unmarshalling.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
  @Override
  public final java.lang.Object createFromParcel(Parcel parcel) {
    return new ParcelableRecord(parcel);
  }

  @Override
  public final java.lang.Object[] newArray(int size) {
    return new ParcelableRecord[size];
  }
}
