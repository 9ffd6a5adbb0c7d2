package libs;

import java.io.IOException;
import java.io.InputStream;

/** The bytes of an image stored in the DOCX package, at path inside the zip. */
public final class EmbeddedImageSource implements StreamSource {
    public final LoadContext reader;
    public final String path;
    public final byte kind;

    public EmbeddedImageSource(LoadContext reader, String path, byte kind) {
        this.reader = reader;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public InputStream openStream2() {
        NullableValue entry = reader.zip.getEntry(path);
        if (!entry.isPresent()) {
            throw new IoRuntimeException(new IOException("Could not find file in docx: " + path));
        }
        return (InputStream) entry.get();
    }
}
