package libs;

import android.net.Uri;
import android.os.Parcel;

/**
 * One part of an UnsetMarker URI (authority, query, fragment...) kept in its encoded form, its
 * decoded form or both; the missing form is computed on first use. The parcel form is the one
 * DualStringHolder.writeToParcel writes.
 */
public final class ParcelValue extends DualStringHolder {
    /** The shared part that is absent altogether (both forms null). */
    public static final ParcelValue NULL = new ParcelValue(null, null);

    public ParcelValue(String encodedValue, String decodedValue) {
        super(encodedValue, decodedValue);
    }

    public static ParcelValue readFrom(Parcel parcel) {
        int tag = parcel.readInt();
        if (tag == 0) {
            return new ParcelValue(parcel.readString(), parcel.readString());
        }
        if (tag == 1) {
            return new ParcelValue(parcel.readString(), UnsetMarker.NOT_SET);
        }
        if (tag == 2) {
            return new ParcelValue(UnsetMarker.NOT_SET, parcel.readString());
        }
        throw new IllegalArgumentException("Unknown representation: " + tag);
    }

    public final String getEncoded() {
        if (encodedValue == UnsetMarker.NOT_SET) {
            encodedValue = decodedValue == null ? null : Uri.encode(decodedValue);
        }
        return encodedValue;
    }
}
