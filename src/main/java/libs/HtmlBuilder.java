package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Builds the HTML node lists of the document converter (elements and list mapping), and keeps
 * the 160-bit limb arithmetic of SecP160R2FieldElement and the length-prefixed sequences of APK
 * signing. Subclasses are text escapers and chunk sources.
 */
public abstract class HtmlBuilder {

    /**
     * Translates the code point at index to out and returns how many chars it used; this base
     * translates none.
     */
    public int escape(String text, int index, StringWriter out) throws IOException {
        return 0;
    }

    /** The next chunk, or null when there are no more; this base has none. */
    public TextChunkReader nextChunk() {
        return null;
    }

    // HTML nodes.

    public static HtmlElementNode element(String tagName, Map attributes, List children) {
        return new HtmlElementNode(new ElementTag(java.util.Collections.singletonList(tagName), attributes), children);
    }

    public static HtmlElementNode createElement(String tagName, Map attributes, List children) {
        return element(tagName, attributes, children);
    }

    public static void addChild(List children, ValueCodec child) {
        children.add(child);
    }

    // DOCX package parts.

    /** The relationships part of a package part: "word/document.xml" gives "word/_rels/document.xml.rels". */
    public static String toKey(String partPath) {
        int slash = partPath.lastIndexOf('/');
        return partPath.substring(0, slash + 1) + "_rels/" + partPath.substring(slash + 1) + ".rels";
    }

    /** The root element of an XML part of the package, or EMPTY when the package has no such part. */
    public static NullableValue lookupEntry(ByteMapReader zip, String name) {
        NullableValue stream = zip.getEntry(name);
        return stream.isPresent() ? NullableValue.of(new MultiFunction((byte) 23).apply(stream.value)) : NullableValue.EMPTY;
    }

    /** The relationships read from a .rels part; none when the part is missing. */
    public static LoadTask createLoadTask(ByteMapReader zip, String relsPath) {
        NullableValue root = lookupEntry(zip, relsPath);
        if (!root.isPresent()) {
            return LoadTask.EMPTY;
        }
        return new LoadTask(mapList(((XmlElement2) root.value).findAndroidChildren("relationships:Relationship"), new Dispatcher((byte) 17)));
    }

    private static final String RELATIONSHIPS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/";

    /**
     * Reads a DOCX package: its content types, main document part (the officeDocument relationship,
     * else word/document.xml), styles, numbering, footnotes, endnotes and comments, then the body.
     * The result is the DocumentElement with every warning met on the way.
     */
    public static ParseResult buildNode(ByteMapReader zip) {
        NullableValue typesRoot = lookupEntry(zip, "[Content_Types].xml");
        Decoder contentTypes = typesRoot.isPresent() ? (Decoder) new MultiFunction((byte) 12).apply(typesRoot.get()) : Decoder.DEFAULT;
        List mainParts = createLoadTask(zip, "_rels/.rels").findTargetsByType(RELATIONSHIPS + "officeDocument");
        String document = mainParts.isEmpty() ? "word/document.xml" : Decoder.toPartName((String) mainParts.get(0));
        LoadTask documentRelationships = createLoadTask(zip, toKey(document));
        DocxStyles styles = readStyles(zip, partPath(documentRelationships, document, "styles", "styles.xml"));
        NullableValue numberingRoot = lookupEntry(zip, partPath(documentRelationships, document, "numbering", "numbering.xml"));
        StyleResolver numbering = numberingRoot.isPresent()
                ? (StyleResolver) new MultiCallback(styles, (byte) 12).apply(numberingRoot.get())
                : new StyleResolver(java.util.Collections.EMPTY_MAP, java.util.Collections.EMPTY_MAP, styles);
        PaletteQuantizer parts = new PaletteQuantizer(zip, contentTypes, new ConverterConfig(), numbering, styles, (byte) 1);
        NullableValue none = NullableValue.of(new ParseResult(java.util.Collections.EMPTY_LIST, java.util.Collections.EMPTY_LIST));
        ArrayList warnings = new ArrayList();
        ArrayList notes = new ArrayList();
        for (int kind = 24; kind <= 25; kind++) {
            String name = kind == 24 ? "footnotes" : "endnotes";
            ParseResult read = (ParseResult) parts.loadResource(partPath(documentRelationships, document, name, name + ".xml"),
                    new MultiFunction((byte) kind), none);
            notes.addAll((List) read.value);
            addAll(warnings, read.messages);
        }
        ParseResult comments = (ParseResult) parts.loadResource(partPath(documentRelationships, document, "comments", "comments.xml"),
                new MultiFunction((byte) 26), none);
        addAll(warnings, comments.messages);
        ParseResult body = (ParseResult) parts.loadResource(document,
                new DocxElementHandler(new GroupIndex(notes), comments.value, (byte) 2), NullableValue.EMPTY);
        addAll(warnings, body.messages);
        return new ParseResult(body.value, warnings);
    }

    /** The zip path of the document's part of that relationship type, else the default name beside it. */
    private static String partPath(LoadTask relationships, String document, String type, String fallback) {
        List targets = relationships.findTargetsByType(RELATIONSHIPS + type);
        String folder = document.substring(0, document.lastIndexOf('/') + 1);
        if (targets.isEmpty()) {
            return folder + fallback;
        }
        String target = (String) targets.get(0);
        return target.startsWith("/") ? target.substring(1) : folder + target;
    }

    /**
     * The styles part: paragraph, character and table styles as StyleIdTarget (id and name),
     * numbering styles as the numbering instance they point to.
     */
    private static DocxStyles readStyles(ByteMapReader zip, String path) {
        NullableValue root = lookupEntry(zip, path);
        if (!root.isPresent()) {
            return DocxStyles.DEFAULT;
        }
        java.util.HashMap paragraph = new java.util.HashMap();
        java.util.HashMap character = new java.util.HashMap();
        java.util.HashMap table = new java.util.HashMap();
        java.util.HashMap numbering = new java.util.HashMap();
        for (Object item : ((XmlElement2) root.get()).findAndroidChildren("w:style")) {
            XmlElement2 style = (XmlElement2) item;
            Object type = style.getAttribute("w:type").value;
            Object id = style.getAttribute("w:styleId").value;
            if (id == null) {
                continue;
            }
            if ("numbering".equals(type)) {
                KeyValueEntry entry = (KeyValueEntry) new DocxValueConverter((byte) 2).apply(style);
                numbering.put(entry.getKey(), entry.getValue());
                continue;
            }
            StyleIdTarget target = new StyleIdTarget((String) id, style.getFirstChild("w:name").getAttribute("w:val"));
            if ("paragraph".equals(type)) {
                paragraph.put(id, target);
            } else if ("character".equals(type)) {
                character.put(id, target);
            } else if ("table".equals(type)) {
                table.put(id, target);
            }
        }
        return new DocxStyles(paragraph, character, table, numbering);
    }

    private static void addAll(ArrayList list, Iterable items) {
        for (Object item : items) {
            list.add(item);
        }
    }

    // Lists.

    public static ArrayList copy(List list) {
        return new ArrayList(list);
    }

    /** The first list followed by the second. */
    public static ArrayList merge(List first, List second) {
        ArrayList result = new ArrayList(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    public static ArrayList wrapChildren(List first, List second) {
        return merge(first, second);
    }

    /** Lists among the items give their own items; other items stay as they are. */
    public static ArrayList flatten(List items) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if (item instanceof Collection) {
                result.addAll((Collection) item);
            } else {
                result.add(item);
            }
        }
        return result;
    }

    /** Each item mapped by mapper, in order. */
    public static ArrayList mapList(List items, LongMatcher mapper) {
        ArrayList result = new ArrayList(items.size());
        for (Object item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    public static ArrayList filterAll(List items, LongMatcher mapper) {
        return mapList(items, mapper);
    }

    /**
     * Each item mapped by mapper, where a mapped list gives its items (an empty list drops the
     * item) and any other value is kept as one item.
     */
    public static ArrayList filterList(List items, LongMatcher mapper) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            Object mapped = mapper.apply(item);
            if (mapped instanceof Collection) {
                result.addAll((Collection) mapped);
            } else if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }

    public static ArrayList filter(List items, LongMatcher mapper) {
        return filterList(items, mapper);
    }

    public static ArrayList collect(List items, LongMatcher mapper) {
        return filterList(items, mapper);
    }

    public static ArrayList transform(List items, LongMatcher mapper) {
        return filterList(items, mapper);
    }

    // Threads.

    /** The scheduling priority of the calling thread. */
    public static int getPriority() {
        return android.os.Process.getThreadPriority(android.os.Process.myTid());
    }

    // APK signing: a sequence of length-prefixed elements, lengths as 32-bit little-endian.

    /**
     * Encodes each item, a byte array or an (id, bytes) pair, prefixed by its length; a pair is
     * its id followed by its length-prefixed bytes.
     */
    public static byte[] encodeSequence(List items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object item : items) {
            byte[] element;
            if (item instanceof Pair2) {
                Pair2 pair = (Pair2) item;
                byte[] value = (byte[]) pair.second;
                ByteArrayOutputStream pairOut = new ByteArrayOutputStream();
                writeLe32(pairOut, ((Number) pair.first).intValue());
                writeLe32(pairOut, value.length);
                pairOut.write(value, 0, value.length);
                element = pairOut.toByteArray();
            } else {
                element = (byte[]) item;
            }
            writeLe32(out, element.length);
            out.write(element, 0, element.length);
        }
        return out.toByteArray();
    }

    private static void writeLe32(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    // 160-bit numbers as five 32-bit limbs, least significant first.

    public static int[] limbsFromBigInteger(BigInteger value) {
        if (value.signum() < 0 || value.bitLength() > 160) {
            throw new IllegalArgumentException();
        }
        int[] z = new int[5];
        for (int i = 0; value.signum() != 0; i++) {
            z[i] = value.intValue();
            value = value.shiftRight(32);
        }
        return z;
    }

    public static BigInteger limbsToBigInteger(int[] x) {
        byte[] bytes = new byte[20];
        for (int i = 0; i < 5; i++) {
            int word = x[i];
            int at = (4 - i) << 2;
            bytes[at] = (byte) (word >>> 24);
            bytes[at + 1] = (byte) (word >>> 16);
            bytes[at + 2] = (byte) (word >>> 8);
            bytes[at + 3] = (byte) word;
        }
        return new BigInteger(1, bytes);
    }

    public static boolean limbsAreZero(int[] x) {
        for (int i = 0; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean limbsAreOne(int[] x) {
        if (x[0] != 1) {
            return false;
        }
        for (int i = 1; i < 5; i++) {
            if (x[i] != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean limbsEqual(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            if (x[i] != y[i]) {
                return false;
            }
        }
        return true;
    }

    /** Unsigned comparison from the top limb down; equal values give true. */
    public static boolean limbsGreaterOrEqual(int[] x, int[] y) {
        for (int i = 4; i >= 0; i--) {
            int a = x[i] ^ Integer.MIN_VALUE;
            int b = y[i] ^ Integer.MIN_VALUE;
            if (a < b) {
                return false;
            }
            if (a > b) {
                return true;
            }
        }
        return true;
    }

    public static int lowestBit(int[] x) {
        return x[0] & 1;
    }

    /** z = x + y; returns the carry out of the top limb. */
    public static int addLimbs(int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i = 0; i < 5; i++) {
            c += (x[i] & 0xffffffffL) + (y[i] & 0xffffffffL);
            z[i] = (int) c;
            c >>>= 32;
        }
        return (int) c;
    }

    /** z = x - y; returns -1 when it borrowed, else 0. */
    public static int subtractLimbsInto(int[] x, int[] y, int[] z) {
        long c = 0;
        for (int i = 0; i < 5; i++) {
            c += (x[i] & 0xffffffffL) - (y[i] & 0xffffffffL);
            z[i] = (int) c;
            c >>= 32;
        }
        return (int) c;
    }

    /** z = z - x; returns -1 when it borrowed, else 0. */
    public static int subtractInPlace(int[] x, int[] z) {
        return subtractLimbsInto(z, x, z);
    }
}
