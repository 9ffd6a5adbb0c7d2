/*
 * Holds a one-byte kind and a string value, and reuses them for several separate callbacks:
 * opening a URI as a stream, matching archive entries by name, testing or searching XML elements,
 * and wrapping a string pair. The kind picks the branch in apply and test, while openStream2 and
 * accepts ignore it. The config constructor always sets kind 2, so those instances take the
 * default branches of both switches.
 */
package libs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public final class ExternalImageSource implements LongMatcher, EntryFilter, StreamSource, Predicate2 {

    public final byte kind;
    public final String value;

    public ExternalImageSource(ConverterConfig config, String value) {
        this.kind = 2;
        this.value = value;
    }

    /**
     * Only a path that parses as an absolute URI is opened directly; a parse failure is treated
     * like a relative path. Any IOException goes to ErrorThrower with the path in its message.
     */
    @Override
    public InputStream openStream2() {
        String path = this.value;
        NullableValue base = NullableValue.EMPTY;

        try {
            URI uri;
            NullableValue absolute;
            try {
                uri = new URI(path);
                if (uri.isAbsolute()) {
                    absolute = new NullableValue(uri);
                } else {
                    absolute = base;
                }
            } catch (URISyntaxException e) {
                absolute = base;
            }
            InputStream stream;
            if (absolute.isPresent()) {
                stream = ((URI) absolute.get()).toURL().openStream();
            } else {
                // Relative paths can only be resolved against a known document location.
                if (!base.isPresent()) {
                    throw new IOException("path of document is unknown, but is required for relative URI");
                }
                stream = URI.create((String) base.get()).resolve(path).toURL().openStream();
            }
            return stream;
        } catch (IOException e) {
            ErrorThrower.throwIoMessage(StringUtils.appendMessage(e,
                new StringBuilder(StringUtils.join("could not open external image '", path, "': "))));
            return null;
        }
    }

    @Override
    public Object apply(Object input) {
        // Kind 0 pairs the value with the input string as a key-value entry; every other kind
        // treats the input as an element and passes value to findAndroidChildren.
        switch (this.kind) {
            case 0:
                return NullableValue.of(new KeyValueEntry(this.value, (String) input));
            default:
                XmlElement2 element = (XmlElement2) input;
                String name = this.value;
                return element.findAndroidChildren(name);
        }
    }

    @Override
    public boolean accepts(ArchiveEntry entry) {
        // Directories never match; a file matches only when its name equals value exactly, case
        // included.
        if (!entry.isDirectory) {
            String name = entry.getName();
            return this.value.equals(name);
        } else {
            return false;
        }
    }

    @Override
    public boolean test(Object input) {
        // Kind 3 compares the required w:type attribute with value; all other kinds compare the
        // element's name.
        switch (this.kind) {
            case 3:
                XmlElement2 element = (XmlElement2) input;
                String type = this.value;
                return element.requireAttribute("w:type").equals(type);
            default:
                return ((XmlElement2) input).name.equals(this.value);
        }
    }

    public ExternalImageSource(byte kind, String value) {
        this.kind = kind;
        this.value = value;
    }
}
