package libs;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the fields of a Cast channel message (protocol buffer wire format) through protobuf-java's
 * CodedInputStream.
 */
public final class CastChannelReader {
    public final CodedInputStream in;

    public CastChannelReader(byte[] data) {
        this.in = CodedInputStream.newInstance(data);
    }

    /** The next field's tag, or 0 at the end of the input or of the embedded message being read. */
    public final int readTag() throws IOException {
        return in.readTag();
    }

    /** An enum field's wire value. */
    public final int readEnum() throws IOException {
        return in.readEnum();
    }

    /** A length-delimited field's bytes. */
    public final CastMode readBytes() throws IOException {
        return new CastMode(in.readByteArray());
    }

    /** An embedded message: its length, then the fields that parser reads within it. */
    public final CastChannelMessage readMessage(CastChannelParser parser) throws IOException {
        int oldLimit = in.pushLimit(in.readRawVarint32());
        CastChannelMessage message = parser.parse(this);
        in.checkLastTagWas(0);
        in.popLimit(oldLimit);
        return message;
    }

    /**
     * Skips the field that tag starts and copies it, tag included, to unknown. Returns false for
     * an end-group tag, which ends the message.
     */
    public final boolean skipField(int tag, final PathWriter unknown) throws IOException {
        CodedOutputStream copy = CodedOutputStream.newInstance(new OutputStream() {
            @Override
            public void write(int b) {
                unknown.writeByte(b);
            }
        });
        boolean more = in.skipField(tag, copy);
        copy.flush();
        return more;
    }
}
