package moe.shizuku.api;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Shizuku library's binder holder (from its AAR, which Maven can't take as a
 * plain jar). The Shizuku server puts its binder into the extras it hands to the app's
 * ShizukuProvider as a parcelable of this class name, so the app needs a class of that name to
 * read it: a parcel holding just the binder. The app's ParcelCreatorFactory kind 0 creates it
 * from a parcel too.
 */
public class BinderContainer implements Parcelable {
	public static final Parcelable.Creator<BinderContainer> CREATOR = new Parcelable.Creator<BinderContainer>() {
		@Override
		public BinderContainer createFromParcel(Parcel source) {
			return new BinderContainer(source);
		}

		@Override
		public BinderContainer[] newArray(int size) {
			return new BinderContainer[size];
		}
	};

	public final IBinder binder;

	public BinderContainer(IBinder binder) {
		this.binder = binder;
	}

	public BinderContainer(Parcel source) {
		this.binder = source.readStrongBinder();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(this.binder);
	}
}
