/*
 * One Comparator whose type byte picks among seven orderings of differently typed elements.
 * Elements must match the type that the chosen case casts to, or compare throws
 * ClassCastException. Unknown type values fall back to natural String order.
 */
package libs;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final byte type;

    public SortComparator(byte type) {
        this.type = type;
    }

    @Override
    public final int compare(Object obj, Object other) {
        int compareTo;
        switch (this.type) {
            case (byte) 0:
                // compares from the fifth character on
                String str = (String) obj;
                String otherStr = (String) other;
                int length = 0 + 4;
                int min = Math.min(str.length(), otherStr.length());
                while (length < min) {
                    char charAt = str.charAt(length);
                    char otherChar = otherStr.charAt(length);
                    if (charAt == otherChar) {
                        length++;
                    } else if (charAt < otherChar) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                // When the strings agree over their shared range, the shorter one sorts first, so
                // "abcdX" comes before "abcdXY". Two strings of equal length up to four characters
                // always compare equal.
                if (str.length() == otherStr.length()) {
                    return 0;
                }
                return str.length() < otherStr.length() ? -1 : 1;
            case (byte) 1:
                // Larger size first. The long difference is clamped into int range so it cannot
                // wrap: with obj at 3000000000 and other at 0, it gives Integer.MIN_VALUE, so obj
                // sorts first.
                compareTo = (int) Math.max(Math.min(((DuplicateFile) other).size - ((DuplicateFile) obj).size, 2147483647L), -2147483648L);
                break;
            case (byte) 2:
                compareTo = ((String) obj).compareTo((String) other);
                break;
            case (byte) 3:
                java.io.File file = (java.io.File) obj;
                long lastModified = ((java.io.File) other).lastModified();
                long fileLastModified = file.lastModified();
                // Newer file first: when obj was modified later than other, the result is -1.
                compareTo = lastModified < fileLastModified ? -1 : lastModified == fileLastModified ? 0 : 1;
                break;
            case (byte) 4:
                AddressItem addressItem = (AddressItem) obj;
                // Kinds with a higher rank come first.
                compareTo = AddressParser.rank(((AddressItem) other).kind) - AddressParser.rank(addressItem.kind);
                break;
            case (byte) 5:
                ListItemKey listItemKey = (ListItemKey) obj;
                // Larger first.total first; the sign is taken from the long difference instead of
                // casting it to int.
                long difference = ((ListItemKey) other).first.total - listItemKey.first.total;
                if (difference <= 0) {
                    return difference < 0 ? -1 : 0;
                } else {
                    return 1;
                }
            case (byte) 6:
                ListItemKey listItemKey2 = (ListItemKey) obj;
                // Later lastModified first, decided by the sign of the long difference.
                long modifiedDifference = ((ListItemKey) other).lastModified - listItemKey2.lastModified;
                if (modifiedDifference <= 0) {
                    return modifiedDifference < 0 ? -1 : 0;
                } else {
                    return 1;
                }
            default:
                compareTo = ((String) obj).compareTo((String) other);
                break;
        }
        return compareTo;
    }
}
