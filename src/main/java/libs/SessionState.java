package libs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * The typed value of an attribute in binary XML (SessionStatusPacket): prepare reads the raw
 * text into a data type (mode) and data, write puts out the 8-byte value: its size, a zero byte,
 * the type and the data. "@type/name" is a resource reference, true and false are booleans,
 * "#RRGGBB" and "#AARRGGBB" colours, decimal and 0x numbers integers; any other text stays a
 * string, whose data is its index in the string pool.
 */
public final class SessionState {
    public final SessionStatusPacket attribute;
    public int mode;
    public int data;

    public SessionState(SessionStatusPacket attribute) {
        this.attribute = attribute;
    }

    public void prepare() {
        String value = attribute.signature;
        data = 0;
        if (value == null) {
            mode = TypedValue.TYPE_NULL;
            return;
        }
        if (value.length() > 1 && value.charAt(0) == '@') {
            Context context = attribute.getContext();
            mode = TypedValue.TYPE_REFERENCE;
            data = context.getResources().getIdentifier(value.substring(1).replace("+", ""), null, context.getPackageName());
            return;
        }
        if (value.equals("true") || value.equals("false")) {
            mode = TypedValue.TYPE_INT_BOOLEAN;
            data = value.equals("true") ? -1 : 0;
            return;
        }
        try {
            if (value.startsWith("#")) {
                data = Color.parseColor(value);
                mode = TypedValue.TYPE_INT_COLOR_ARGB8;
            } else if (value.startsWith("0x")) {
                data = (int) Long.parseLong(value.substring(2), 16);
                mode = TypedValue.TYPE_INT_HEX;
            } else {
                data = Integer.parseInt(value);
                mode = TypedValue.TYPE_INT_DEC;
            }
            return;
        } catch (IllegalArgumentException e) {
            // not a colour or a number: the text stays a string
        }
        mode = TypedValue.TYPE_STRING;
    }

    public void write(LittleEndianWriter writer) {
        writer.writeShort((short) 8);
        writer.writeByte((byte) 0);
        writer.writeByte((byte) mode);
        writer.writeInt(mode == TypedValue.TYPE_STRING ? attribute.context.stringIndex(null, attribute.signature) : data);
    }
}
