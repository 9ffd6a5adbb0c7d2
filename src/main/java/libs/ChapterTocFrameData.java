/*
 * Models an ID3 chapter table-of-contents frame: an element id, root and ordered flags, child
 * element ids and embedded subframes. parse reads the payload in this order: a zero-terminated id,
 * one flag byte, one unsigned child-count byte, that many zero-terminated child ids, then
 * back-to-back Id3Frame records up to the end of the data. serialize writes the same layout back.
 * equals and hashCode both use these fields on top of BaseFrame's own.
 */
package libs;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public final class ChapterTocFrameData extends BaseFrame {

    public boolean isRoot;
    public boolean isOrdered;
    public String chapterId;

    public String[] children;
    public final ArrayList subframes = new ArrayList();


    public ChapterTocFrameData(boolean frameHeader, byte[] data) throws ParseException2 {
        super(frameHeader);
        load(data);
    }

    @Override
    public final byte[] serialize() {
        // The 3 covers the id terminator, the flag byte and the child-count byte, and each child
        // adds its bytes plus one terminator. Example: id "toc" with children "c1" and "c2" and no
        // subframes gives 3 + 3 + 2 + (2 + 2) = 12.
        int length = 3;
        if (chapterId != null) {
            length += chapterId.getBytes().length;
        }
        if (children != null) {
            length += children.length;
            for (String child : children) {
                length += child.getBytes().length;
            }
        }
        ArrayList arrayList = subframes;
        if (arrayList != null) {
            int size = arrayList.size();
            int i = 0;
            while (i < size) {
                length += ((Id3Frame) arrayList.get(i)).getSize();
                i++;
            }
        }
        // array() returns the whole backing array, whose size is exactly the length computed
        // above.
        ByteBuffer allocate = ByteBuffer.allocate(length);
        byte[] bytes;
        allocate.put(chapterId.getBytes());
        allocate.put((byte) 0);
        byte flag = 0;
        if (isRoot) {
            flag = (byte) 1;
        }
        if (isOrdered) {
            // Bit 0 marks root and bit 1 marks ordered, matching parse.
            flag = (byte) (flag | 2);
        }
        allocate.put(flag);
        // The count takes one byte, and parse reads it back unsigned, so 0 to 255 children
        // round-trip.
        allocate.put((byte) children.length);
        for (String child : children) {
            bytes = child.getBytes();
            allocate.put(bytes);
            allocate.put((byte) 0);
        }
        int size = arrayList.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            try {
                // Each subframe is written into a scratch array of its own size and then copied
                // in. On UnsupportedFrameException it is only logged, and its share of the buffer
                // stays zero.
                bytes = new byte[((Id3Frame) arrayList.get(i)).getSize()];
                ((Id3Frame) arrayList.get(i)).write(bytes);
                allocate.put(bytes);
            } catch (UnsupportedFrameException e) {
                Log.e("ID3_TOC", e.toString());
            }
        }
        return allocate.array();
    }

    @Override
    public final void parse(byte[] data) throws ParseException2 {
        ByteBuffer wrap = ByteBuffer.wrap(data);
        chapterId = CryptoMath.readCString(wrap);
        byte flags = wrap.get();
        if ((flags & 1) == 1) {
            isRoot = true;
        }
        if ((flags & 2) == 2) {
            isOrdered = true;
        }
        // Masking reads the byte unsigned, so 0xC8 gives 200, not -56.
        int childCount = wrap.get() & 0xFF;
        children = new String[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = CryptoMath.readCString(wrap);
        }
        // Subframes begin right after the last child id.
        int position = wrap.position();
        while (position < data.length) {
            Id3Frame frame = new Id3Frame(position, data);
            int frameSize = frame.getSize();
            // A size of zero or less, or one larger than the bytes left, ends the scan. For
            // example, with 50 bytes and position 40, a 12-byte frame stops parsing, and a zero
            // size cannot loop forever.
            if (frameSize <= 0 || frameSize > data.length - position) {
                break;
            }
            position += frameSize;
            subframes.add(frame);
        }
    }

    @Override
    public final boolean equals(Object inform) {
        if (this == inform) {
            return true;
        }
        // BaseFrame's equality must hold first. After that the exact class, the child ids element
        // by element, the id, both flags and the subframe list are compared.
        if (!super.equals(inform) || getClass() != inform.getClass()) {
            return false;
        }
        ChapterTocFrameData frame = (ChapterTocFrameData) inform;
        if (!Arrays.equals(children, frame.children)) {
            return false;
        }
        String str = frame.chapterId;
        if ((chapterId == null ? str != null : !chapterId.equals(str)) || isOrdered != frame.isOrdered) {
            return false;
        }
        if (isRoot != frame.isRoot) {
            return false;
        }
        ArrayList frameArrayList = frame.subframes;
        if (subframes == null ? frameArrayList != null : !subframes.equals(frameArrayList)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = ((super.hashCode() * 31) + Arrays.hashCode(children)) * 31;
        int idHash = chapterId != null ? chapterId.hashCode() : 0;
        // 1231 and 1237 are the hash codes Boolean uses for true and false.
        hashCode = (((((hashCode + idHash) * 31) + (isOrdered ? 1231 : 1237)) * 31) + (isRoot ? 1231 : 1237)) * 31;
        int subframesHash = 0;
        if (subframes != null) {
            subframesHash = subframes.hashCode();
        }
        return hashCode + subframesHash;
    }

    @Override
    public final String toString() {
        String str = "ID3v2ChapterTOCFrameData [isRoot=";
        String str2 = ", isOrdered=";
        return str + isRoot + str2 + isOrdered + ", id=" + chapterId + ", children=" + Arrays.toString(children) + ", subframes=" + subframes + "]";
    }
}
