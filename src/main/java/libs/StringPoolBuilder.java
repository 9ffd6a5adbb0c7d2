/*
 * Builds a string pool chunk of attribute names for an XML document. Names are registered through
 * addKey or addOrUpdate and grouped by name. prepare must run before indexOf or write, because it
 * flattens the groups into a sorted entry list, computes each string's byte offset and fills the
 * header counts. write then emits the offset table, an empty extra table, and each string as a
 * length-prefixed run of 16-bit chars with a zero terminator and optional padding.
 */
package libs;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class StringPoolBuilder extends XmlChunk {
    /**
     * Maps a name to the list of its refs, which can differ by namespace.
     */
    public final HashMap entriesByKey;
    public ArrayList entries;
    public int[] positions;
    public int[] extraOffsets;

    public StringPoolBuilder(XmlDocument manifest) {
        super(manifest, ResChunkType.StringPool);
        entriesByKey = new HashMap();
    }

    @Override
    public final void prepare() {
        entries = new ArrayList();
        final LinkedList list = new LinkedList();
        java.util.Iterator iterator1 = entriesByKey.values().iterator();
        while (iterator1.hasNext()) {
            final java.util.Iterator iterator2 = ((LinkedList) iterator1.next()).iterator();
            while (iterator2.hasNext()) {
                final AttributeRef ref = (AttributeRef) iterator2.next();
                final CharHolder holder = new CharHolder();
                holder.chars = ref.name.toCharArray();
                holder.owner = ref;
                entries.add(holder);
            }
        }
        // Entries are sorted before offsets are assigned, so the indexes from indexOf follow the
        // sorted order.
        Collections.sort(entries, new SortComparator2((byte) 8));
        int j = 0;
        java.util.Iterator iterator2 = entries.iterator();
        while (iterator2.hasNext()) {
            final CharHolder holder = (CharHolder) iterator2.next();
            list.add(j);
            final char[] arr = holder.chars;
            arr.getClass();
            // Each string takes a 2-byte length, 2 bytes per char, a 2-byte terminator and its
            // pad, e.g. "name" with pad 0 takes 4*2+4 = 12 bytes, so the next offset is 12.
            j += holder.getPadFlag() + (arr.length * 2 + 4);
        }
        final StringPoolHeader chh = (StringPoolHeader) header;
        chh.stringCount = entries.size();
        // Both fields add 4 bytes per string to the header's type value, and version also adds the
        // string data size, e.g. 3 strings holding 36 bytes give type+48 and type+12.
        chh.version = chh.type + j + (chh.stringCount * 4);
        chh.stringsStart = chh.type + (list.size() * 4);
        positions = new int[list.size()];
        int k = 0;
        final java.util.Iterator itr = list.iterator();
        while (itr.hasNext()) {
            positions[k++] = ((Integer) itr.next()).intValue();
        }
        extraOffsets = new int[0];
    }

    @Override
    public final int indexOf(java.lang.String namespace, java.lang.String name) {
        // An empty name returns -1, and an empty namespace matches any ref with that name; a name
        // that is never found throws through throwRuntime.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        int i = 0;
        int size = entries.size();
        while (i < size) {
            AttributeRef ref = ((CharHolder) entries.get(i)).owner;
            if (name.equals(ref.name) && (TextUtils.isEmpty(namespace) || namespace.equals(ref.namespace))) {
                return i;
            }
            i++;
        }
        DispatchFunction.throwRuntime(StringUtils.concat("String: '", name, "' not found"));
        return 0;
    }

    @Override
    public final void write(LittleEndianWriter writer) {
        int[] positionArray = positions;
        int length = positionArray.length;
        int i = 0;
        while (i < length) {
            writer.writeInt(positionArray[i]);
            i++;
        }
        int[] offsetArray = extraOffsets;
        int length2 = offsetArray.length;
        int i2 = 0;
        while (i2 < length2) {
            writer.writeInt(offsetArray[i2]);
            i2++;
        }
        java.util.Iterator it = entries.iterator();
        while (it.hasNext()) {
            CharHolder holder = (CharHolder) it.next();
            char[] chars = holder.chars;
            if (chars == null) {
                int charCount = null != chars ? chars.length : holder.owner.name.length();
                writer.writeByte((byte) charCount);
                throw null;
            } else {
                // Writes the length in chars, then each char as a 16-bit value, then a zero
                // terminator; a pad flag of 2 adds one more zero short.
                writer.writeShort((short) chars.length);
                for (char charAt : holder.chars) {
                    writer.writeShort((short) charAt);
                }
                writer.writeShort((short) 0);
                if (holder.getPadFlag() == 2) {
                    writer.writeShort((short) 0);
                }
            }
        }
    }

    public final void addKey(java.lang.String key) {
        LinkedList list = (LinkedList) entriesByKey.get(key);
        if (list == null) {
            list = new LinkedList();
            entriesByKey.put(key, list);
        }
        // A key that already has a ref is left as it is, so repeated calls add a single entry.
        if (!list.isEmpty()) {
            return;
        }
        getContext();
        list.add(new AttributeRef(key));
    }

    public final void addOrUpdate(java.lang.String namespace, java.lang.String name) {
        LinkedList list = (LinkedList) entriesByKey.get(name);
        if (list == null) {
            list = new LinkedList();
            entriesByKey.put(name, list);
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            AttributeRef ref = (AttributeRef) it.next();
            java.lang.String currentNamespace = ref.namespace;
            // The first ref with no namespace or the same namespace is claimed and re-resolved;
            // otherwise a new ref is added, so one name can hold several namespaces.
            if (currentNamespace == null || currentNamespace.equals(namespace)) {
                android.content.Context context = getContext();
                ref.namespace = namespace;
                ref.resolveId(context);
                return;
            }
        }
        list.add(new AttributeRef(getContext(), namespace, name));
    }
}
