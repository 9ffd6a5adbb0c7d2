/*
 * Parcelable record whose identity is a hash of its path and first entry. That hash drives equals,
 * hashCode and compareTo, so items sort by hash, and two items with equal hashes count as equal
 * whatever their name, rating, album or artist.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class RecordItem implements Parcelable, Comparable {
    public static final Parcelable.Creator<RecordItem> CREATOR = new ParcelCreatorFactory((byte) 2);
    public final java.lang.String path;
    public final java.lang.String album;
    public final java.lang.String artist;
    public final float rating;
    public final java.lang.String name;
    public final ArrayList entries;
    public int cachedHash;

    public RecordItem(final Parcel in) {
        name = in.readString();
        rating = in.readFloat();
        path = in.readString();
        album = in.readString();
        artist = in.readString();
        entries = new ArrayList();
        // Fields are read in the same order writeToParcel writes them, and changing one side alone
        // misaligns every later field. No hash is computed here, so hashCode computes it on first
        // use.
        in.readTypedList(entries, ArtistCredit.CREATOR);
    }

    public RecordItem(final java.lang.String name, final float rating, final java.lang.String path,
                      final java.lang.String album, final java.lang.String artist, final ArrayList entries) {
        this.name = name;
        this.rating = rating;
        this.path = path;
        this.album = album;
        this.artist = artist;
        this.entries = entries;
        computeHash();
    }

    public final int describeContents() {
        return 0;
    }

    public final void computeHash() {
        // On an empty list, get(0) throws IndexOutOfBoundsException; the entry's text comes from
        // its toString.
        final java.lang.String sortKey = path + "-" + entries.get(0);
        cachedHash = StringUtils2.hashString(sortKey);
    }

    public final int compareTo(java.lang.Object another) {
        final RecordItem other = (RecordItem) another;
        // Integer.compare avoids the overflow that subtracting two hashes could cause.
        return Integer.compare(hashCode(), other.hashCode());
    }

    public final boolean equals(final java.lang.Object object) {
        return object != null && object instanceof RecordItem && object.hashCode() == hashCode();
    }

    public final int hashCode() {
        // Zero means not yet computed, so a key that really hashes to zero is recomputed on each
        // call.
        if (cachedHash == 0) computeHash();
        return cachedHash;
    }

    public final void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(name);
        dest.writeFloat(rating);
        dest.writeString(path);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeTypedList(entries);
    }
}
