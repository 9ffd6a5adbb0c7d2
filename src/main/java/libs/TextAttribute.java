/*
 * Marshals one optional string as a 4-byte-aligned pointer: a nonzero int on the wire marks a
 * string held in the deferred stream, which accept reads and handle writes.
 */
package libs;

/** Marshals a single pointer to a string. */
public final class TextAttribute extends ImageCrypto {

    public final byte type;

    public java.lang.String text;

    public TextAttribute(final byte type) {
        super();
        this.type = type;
    }

    @Override
    public final void accept(final DataStream in) throws DcerpcFaultException {
        switch (type) {
            case 0: {
                in.align(4);
                // A zero pointer leaves text as it was rather than setting it to null.
                final boolean allocated = in.readInt() != 0;
                if (allocated) {
                    this.text = in.deferred.readString();
                }
            } break;
            default: {
                in.align(4);
                final boolean allocated = in.readInt() != 0;
                if (allocated) {
                    this.text = in.deferred.readString();
                }
            }
        }
    }

    @Override
    public final void handle(final DataStream out) {
        switch (type) {
            case 0: {
                out.align(4);
                out.writeReference(text);
                // The string goes to the deferred stream only when it is non-null, matching the
                // nonzero check in accept.
                if (text != null) {
                    out.deferred.writeString(text);
                }
            } break;
            default: {
                out.align(4);
                out.writeReference(text);
                if (text != null) {
                    out.deferred.writeString(text);
                }
            }
        }
    }

}
