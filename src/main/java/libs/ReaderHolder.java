package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Holds what one DOCX reading step works on (the conversion options, or the body reader of the
 * comments part). MultiCallback's kinds 5 and 20 run the step with it.
 */
public final class ReaderHolder {
    public final java.lang.Object target;
    public final byte kind;

    public ReaderHolder(java.lang.Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    /** The attribute's value, or EMPTY when it is missing or blank. */
    public static NullableValue readAttribute(XmlElement2 element, java.lang.String name) {
        NullableValue value = element.getAttribute(name);
        return value.isPresent() && ((java.lang.String) value.value).trim().length() > 0 ? value : NullableValue.EMPTY;
    }

    /**
     * Reads every entry of the zipped document into memory and applies the reader to the
     * resulting archive. A read failure is thrown as IoRuntimeException.
     */
    public static java.lang.Object parse(InputStream stream, LongMatcher reader) {
        HashMap entries = new HashMap();
        try {
            ZipInputStream zip = new ZipInputStream(stream);
            byte[] buffer = new byte[8192];
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.isDirectory()) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int n = zip.read(buffer); n >= 0; n = zip.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                entries.put(entry.getName(), out.toByteArray());
            }
        } catch (IOException e) {
            throw new IoRuntimeException(e);
        }
        ByteMapReader archive = new ByteMapReader(entries);
        try {
            return reader.apply(archive);
        } finally {
            archive.close();
        }
    }
}
