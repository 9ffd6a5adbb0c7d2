/*
 * Holds one string in URL-encoded and decoded forms, either of which may be UnsetMarker.NOT_SET,
 * and decodes on demand. writeToParcel first writes a tag: 0 means encoded then decoded follow, 1
 * means only encoded, 2 means only decoded. Anything reading the parcel must read the tag first
 * and then one or two strings in that order.
 */
package libs;

import android.os.Parcel;

public abstract class DualStringHolder {
    public volatile String decodedValue;
    public volatile String encodedValue;

    public final void writeToParcel(Parcel parcel) {
        boolean decodedIsSet;
        boolean encodedIsSet = this.encodedValue != UnsetMarker.NOT_SET;
        if (this.decodedValue != UnsetMarker.NOT_SET) {
            decodedIsSet = true;
        } else {
            decodedIsSet = false;
        }
        if (encodedIsSet && decodedIsSet) {
            parcel.writeInt(0);
            parcel.writeString(this.encodedValue);
            parcel.writeString(this.decodedValue);
        } else if (encodedIsSet) {
            parcel.writeInt(1);
            parcel.writeString(this.encodedValue);
        } else if (decodedIsSet) {
            parcel.writeInt(2);
            parcel.writeString(this.decodedValue);
        } else {
            // At least one form must be set for the value to be written.
            ErrorThrower.throwIllegalArgumentMessage("Neither encoded nor decoded");
        }
    }

    public final String getDecodedValue() {
        if (this.decodedValue != UnsetMarker.NOT_SET) {
            return this.decodedValue;
        }
        String encodedValue = this.encodedValue;
        String decoded;
        // A null encoded value decodes to null and is cached, so later calls return null without
        // decoding.
        if (encodedValue == null) {
            decoded = null;
        } else {
            decoded = MapHelper.urlDecode(encodedValue, false, Charsets2.DEFAULT);
        }
        // Caching replaces the NOT_SET marker, so later calls return at once; being volatile, the
        // cached value is visible to other threads, though two racing threads may each decode
        // once.
        this.decodedValue = decoded;
        return decoded;
    }

    public DualStringHolder(String encodedValue, String decodedValue) {
        this.encodedValue = encodedValue;
        this.decodedValue = decodedValue;
    }
}
