/*
 * Parcelable.Creator whose kind picks the decoder. Kind 0 reads an int tag and rebuilds one of
 * several URI types from the fields that follow, kind 1 builds a ParcelState, and all other kinds
 * build a ParcelHolder. newArray makes arrays with the same split by kind. Fields are read
 * strictly in sequence, so the writer must produce the same order.
 */
package libs;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator2 implements Parcelable.Creator {
    public final byte kind;

    public ParcelCreator2(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (this.kind) {
            case 0 -> {
                // Tag 0 decodes to null, 1 to an IdUri from one string, 2 to a PathUri of a scheme
                // and two values, and 3 to a FullUri with a reference part; any other tag is
                // rejected.
                int type = parcel.readInt();
                // Only serves as the null returned after a throwing helper call.
                UnsetMarker uri = null;
                switch (type) {
                    case 0 -> {
                        return null;
                    }
                    case 1 -> {
                        String path = parcel.readString();
                        return new IdUri(path);
                    }
                    case 2 -> {
                        String scheme = parcel.readString();
                        ParcelValue firstValue = ParcelValue.readFrom(parcel);
                        ParcelValue secondValue = ParcelValue.readFrom(parcel);
                        return new PathUri(scheme, firstValue, secondValue);
                    }
                    case 3 -> {
                        String scheme1 = parcel.readString();
                        ParcelValue headValue = ParcelValue.readFrom(parcel);
                        // Reference kind 0 carries both strings. Kind 1 carries only the first and
                        // kind 2 only the second, with UnsetMarker.NOT_SET filling the missing
                        // side.
                        int referenceKind = parcel.readInt();
                        RelativePath relativePath;
                        if (referenceKind == 0) {
                            String namespace = parcel.readString();
                            String authority = parcel.readString();
                            relativePath = RelativePath.of(namespace, authority);
                        } else if (referenceKind == 1) {
                            String authority2 = parcel.readString();
                            String defaultNamespace = UnsetMarker.NOT_SET;
                            relativePath = RelativePath.of(authority2, defaultNamespace);
                        } else if (referenceKind == 2) {
                            String raw = parcel.readString();
                            String defaultNamespace2 = UnsetMarker.NOT_SET;
                            relativePath = RelativePath.of(defaultNamespace2, raw);
                        } else {
                            // An unknown reference kind aborts before the trailing values are
                            // read.
                            ErrorThrower.throwIllegalArgumentMessage(StringUtils.formatWithCode(referenceKind, "Bad representation: "));
                            return uri;
                        }
                        // The two trailing values come after the reference part for tag 3, in the
                        // same order as for tag 2.
                        ParcelValue firstValue = ParcelValue.readFrom(parcel);
                        ParcelValue secondValue = ParcelValue.readFrom(parcel);
                        return new FullUri(scheme1, headValue, relativePath, firstValue, secondValue);
                    }
                    default -> {
                        ErrorThrower.throwIllegalArgumentMessage(StringUtils.formatWithCode(type, "Unknown URI type: "));
                        return uri;
                    }
                }
            }
            case 1 -> {
                return new ParcelState(parcel);
            }
            default -> {
                return new ParcelHolder(parcel);
            }
        }
    }

    @Override
    public final Object[] newArray(int sizeParam) {
        // Picks the element type by kind, with the same three-way split as createFromParcel.
        switch (this.kind) {
            case 0 -> {
                return new UnsetMarker[sizeParam];
            }
            case 1 -> {
                return new ParcelState[sizeParam];
            }
            default -> {
                return new ParcelHolder[sizeParam];
            }
        }
    }
}
