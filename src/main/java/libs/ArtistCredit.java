package libs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One artist credit of a MusicBrainz release or recording: the artist's name and the names of
 * the credit's artists. Kept in a RecordItem's entries, so it travels in parcels.
 */
public final class ArtistCredit implements Parcelable {
    public static final Parcelable.Creator<ArtistCredit> CREATOR = new Parcelable.Creator<ArtistCredit>() {
        @Override
        public ArtistCredit createFromParcel(Parcel source) {
            String name = source.readString();
            ArrayList<String> names = new ArrayList<>();
            source.readStringList(names);
            return new ArtistCredit(name, names);
        }

        @Override
        public ArtistCredit[] newArray(int size) {
            return new ArtistCredit[size];
        }
    };

    public final String name;
    public final ArrayList names;

    public ArtistCredit(String name, ArrayList names) {
        this.name = name;
        this.names = names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeStringList(names);
    }

    /** The name, so that RecordItem's sort key (path + first entry) reads the artist. */
    @Override
    public String toString() {
        return name;
    }
}
