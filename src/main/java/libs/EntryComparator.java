/*
 * Comparator whose kind picks the ordering: kind 0 compares byte arrays lexicographically as
 * unsigned bytes, and any other kind orders ApplicationInfo objects by uid.
 */
package libs;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

/** Compares byte arrays as unsigned bytes (kind 0) or applications by uid. */
public final class EntryComparator implements Comparator {
    public final byte kind;

    public EntryComparator(byte type) {
        kind = type;
    }

    @Override
    public final int compare(java.lang.Object one, java.lang.Object another) {
        switch (kind) {
            case 0:
                byte a[] = (byte[])one, b[] = (byte[])another;
                for (int i = 0; i < a.length && i < b.length; i++) {
                    // Masking with 0xff makes bytes unsigned: 0x80 against 0x01 gives 128 - 1 =
                    // 127, so 0x80 sorts after 0x01 instead of before it.
                    int diff = (a[i] & 0xff) - (b[i] & 0xff);
                    if (diff != 0) {
                        return diff;
                    }
                }
                // When one array is a prefix of the other, the shorter comes first: {1,2} against
                // {1,2,3} gives -1.
                return a.length - b.length;

            default:
                ApplicationInfo app1 = (ApplicationInfo)one;
                ApplicationInfo app2 = (ApplicationInfo)another;

                int uid1 = app1.uid;
                int uid2 = app2.uid;

                // Explicit comparisons avoid the overflow that uid1 - uid2 could cause with large
                // values of opposite sign.
                if (uid1 < uid2) {
                    return -1;
                } else if (uid1 != uid2) {
                    return 1;
                } else {

                    return 0;
                }
        }
    }
}
