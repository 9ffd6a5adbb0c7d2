/*
 * Writes Asn1Encodable objects through the Wrapper3 stream by converting each to its primitive
 * form and having that primitive write itself to this writer. Mode 0 normalizes the primitive
 * before writing and returns this same instance from createByteWriter and openWriter. Any other
 * mode writes the primitive as it is and defers those two methods to Wrapper3. A null object is
 * reported through ErrorThrower.throwIoMessage in both modes.
 */
package libs;

import java.io.OutputStream;

public class CoreWriter extends Wrapper3 {
    public final byte mode;

    public CoreWriter(OutputStream outputStream, byte b) {
        super(outputStream);
        this.mode = b;
    }

    @Override
    public final void writeObject(Asn1Encodable core) {
        switch (this.mode) {
            case (byte) 0:
                if (core != null) {
                    writePrimitive(core.toPrimitive().normalize());
                    return;
                }
                ErrorThrower.throwIoMessage("null object detected");
                return;
            default:
                if (core != null) {
                    writePrimitive(core.toPrimitive());
                    return;
                }
                ErrorThrower.throwIoMessage("null object detected");
                return;
        }
    }

    private void writePrimitive(Theme value) {
        try {
            // writeObject declares no checked exceptions, so an IOException from writeTo is
            // wrapped in UncheckedIOException.
            value.writeTo(this);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public Wrapper3 createByteWriter() {
        switch (this.mode) {
            case (byte) 0:
                return this;
            default:
                return super.createByteWriter();
        }
    }

    @Override
    public CoreWriter openWriter() {
        switch (this.mode) {
            case (byte) 0:
                return this;
            default:
                // The cast throws ClassCastException if the inherited openWriter returns any
                // Wrapper3 that is not a CoreWriter.
                return (CoreWriter) super.openWriter();
        }
    }
}
