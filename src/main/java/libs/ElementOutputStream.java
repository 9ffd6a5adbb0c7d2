package libs;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes whole ASN.1 values (tag, length, contents) to a stream, each by the writer its tag makes
 * with the encoder.
 */
public class ElementOutputStream extends FilterOutputStream {
    public final TypedHelper encoder;

    public ElementOutputStream(TypedHelper encoder, OutputStream out) {
        super(out);
        this.encoder = encoder;
    }

    public void writeElement(Sign value) throws IOException {
        ByteArrayOutputStream element = new ByteArrayOutputStream();
        Firebase.writeElement(element, value.type, ((Firebase) value.type.createWriter(encoder)).serialize(value));
        element.writeTo(out);
    }
}
