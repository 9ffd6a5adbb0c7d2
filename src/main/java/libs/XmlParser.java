package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Reads a compiled (binary) XML document, such as an app package's AndroidManifest.xml, and hands
 * its events to the emitter. Attribute values that are resource references are looked up in the
 * resource table for the locale; unresolved ones stay "@0x7f...".
 */
public final class XmlParser {
    public static final int RES_XML_TYPE = 0x0003;
    public static final int RES_XML_RESOURCE_MAP_TYPE = 0x0180;
    public static final int START_NAMESPACE = 0x0100;
    public static final int END_NAMESPACE = 0x0101;
    public static final int START_ELEMENT = 0x0102;
    public static final int END_ELEMENT = 0x0103;
    public static final int CDATA = 0x0104;

    public final ByteBuffer buffer;
    public final ResourceTable resourceTable;
    public Locale locale = Locale.US;
    public ParseListener emitter;
    private String[] strings = new String[0];
    private int[] resourceIds = new int[0];

    public XmlParser(ByteBuffer buffer, ResourceTable resourceTable) {
        this.buffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        this.resourceTable = resourceTable;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setEmitter(ParseListener emitter) {
        this.emitter = emitter;
    }

    public void parse() {
        int start = buffer.position();
        int type = BufferUtils.readUShort(buffer);
        int headerSize = BufferUtils.readUShort(buffer);
        long size = BufferUtils.readUInt(buffer);
        if (type != RES_XML_TYPE) {
            throw new ParserException("Not a binary XML document: chunk type " + type);
        }
        int end = (int) Math.min(buffer.limit(), start + size);
        int chunk = start + headerSize;
        while (chunk + 8 <= end) {
            BufferUtils.seek(buffer, chunk);
            int chunkType = BufferUtils.readUShort(buffer);
            int chunkHeader = BufferUtils.readUShort(buffer);
            long chunkSize = BufferUtils.readUInt(buffer);
            if (chunkSize < 8) {
                throw new ParserException("Bad chunk size " + chunkSize);
            }
            if (chunkType == ResourceTableParser.RES_STRING_POOL_TYPE) {
                strings = ResourceTableParser.readStringPool(buffer, chunk);
            } else if (chunkType == RES_XML_RESOURCE_MAP_TYPE) {
                int count = (int) ((chunkSize - chunkHeader) / 4);
                resourceIds = new int[count];
                BufferUtils.seek(buffer, chunk + chunkHeader);
                for (int i = 0; i < count; i++) {
                    resourceIds[i] = buffer.getInt();
                }
            } else if (chunkType >= START_NAMESPACE && chunkType <= CDATA && emitter != null) {
                readNode(chunkType, chunk, chunkHeader);
            }
            chunk += (int) chunkSize;
        }
    }

    private void readNode(int type, int start, int headerSize) {
        ParseEvent event = new ParseEvent();
        BufferUtils.seek(buffer, start + 8);
        event.line = buffer.getInt();
        BufferUtils.seek(buffer, start + headerSize);
        switch (type) {
            case START_NAMESPACE:
            case END_NAMESPACE:
                event.prefix = string(buffer.getInt());
                event.namespace = string(buffer.getInt());
                if (type == START_NAMESPACE) {
                    emitter.onElement(event);
                } else {
                    emitter.onDocument(event);
                }
                return;
            case END_ELEMENT:
                event.namespace = string(buffer.getInt());
                event.name = string(buffer.getInt());
                emitter.onEnd(event);
                return;
            case CDATA:
                event.text = string(buffer.getInt());
                emitter.onText(event);
                return;
            default:
                int ext = buffer.position();
                event.namespace = string(buffer.getInt());
                event.name = string(buffer.getInt());
                int attributeStart = BufferUtils.readUShort(buffer);
                int attributeSize = BufferUtils.readUShort(buffer);
                int attributeCount = BufferUtils.readUShort(buffer);
                for (int i = 0; i < attributeCount; i++) {
                    BufferUtils.seek(buffer, ext + attributeStart + i * attributeSize);
                    String namespace = string(buffer.getInt());
                    int nameIndex = buffer.getInt();
                    int rawValue = buffer.getInt();
                    BufferUtils.readUShort(buffer);
                    buffer.get();
                    int dataType = buffer.get() & 0xff;
                    int data = buffer.getInt();
                    String name = nameIndex >= 0 ? string(nameIndex) : "";
                    if (name.isEmpty() && nameIndex >= 0 && nameIndex < resourceIds.length) {
                        name = String.format(Locale.ROOT, "attr_0x%08x", resourceIds[nameIndex]);
                    }
                    event.attributes.add(new String[] {namespace, name, value(rawValue, dataType, data)});
                }
                emitter.onStart(event);
        }
    }

    private String value(int rawValue, int dataType, int data) {
        if (rawValue >= 0 && rawValue < strings.length) {
            return strings[rawValue];
        }
        String text = ResourceTableParser.formatValue(dataType, data, strings);
        if (dataType == 0x01 && resourceTable != null) {
            String resolved = resourceTable.getValue(data, locale);
            if (resolved != null) {
                return resolved;
            }
        }
        return text;
    }

    /** The pool string at index; "" for -1 (none) and null only for a missing namespace. */
    private String string(int index) {
        return index >= 0 && index < strings.length ? strings[index] : index == -1 ? null : "";
    }
}
