/*
 * Carries a flag and a text through an Android Parcel, writing the flag as int 1 or 0 and then the
 * string; readFromParcel reads them back in that order, so the two methods must change together.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelState implements Parcelable {
	public boolean flag;
	public java.lang.String text;

	public ParcelState() {
	}

	public ParcelState(Parcel parcel) {
		this.readFromParcel(parcel);
	}

	public static final Creator<libs.ParcelState> CREATOR = new ParcelCreator2((byte) 1);

	@Override
	public final int describeContents() {
		return 0;
	}

	public final void readFromParcel(Parcel parcel) {
		this.flag = parcel.readInt() == 1;
		this.text = parcel.readString();
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.flag ? 1 : 0);
		parcel.writeString(this.text);
	}
}
