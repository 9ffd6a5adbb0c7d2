/*
 * Builds a two-level lookup from a list of named groups: first by each group's type, then by its
 * name.
 */
package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class GroupIndex {
    public final HashMap index;

    static {
        new GroupIndex(Collections.EMPTY_LIST);
    }

    public GroupIndex(java.util.List list) {
        // The first pass buckets groups by type, keeping list order within each bucket.
        HashMap hashMap2 = new HashMap();
        for (java.lang.Object next : list) {
            FileType fileType = ((NamedGroup) next).type;
            java.util.List group = (java.util.List) hashMap2.get(fileType);
            if (group == null) {
                group = new ArrayList();
                hashMap2.put(fileType, group);
            }
            group.add(next);
        }
        HashMap hashMap3 = new HashMap();
        for (java.util.Map.Entry entry : (java.util.Set<java.util.Map.Entry>) hashMap2.entrySet()) {
            java.lang.Object key = entry.getKey();
            java.util.List<NamedGroup> list2 = (java.util.List) entry.getValue();
            HashMap hashMap4 = new HashMap();
            // Within a type, a later group with the same name replaces an earlier one; groups of
            // one type named a and b plus one of another type named a give inner maps {a, b} and
            // {a}.
            for (NamedGroup namedGroup : list2) {
                KeyValueEntry keyValueEntry = new KeyValueEntry(namedGroup.name, namedGroup);
                hashMap4.put(keyValueEntry.getKey(), keyValueEntry.getValue());
            }
            hashMap3.put(key, hashMap4);
        }
        this.index = hashMap3;
    }
}
