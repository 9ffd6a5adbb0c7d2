package libs;

import java.util.Collections;
import java.util.List;

/** One PEM block: its type (the word after BEGIN), its headers and its binary content. */
public final class PemObject {
    public final String type;
    public final List headers;
    public final byte[] content;

    public PemObject(String type, List headers, byte[] content) {
        this.type = type;
        this.headers = Collections.unmodifiableList(headers);
        this.content = content;
    }

    public PemObject(String type, byte[] content) {
        this(type, Collections.EMPTY_LIST, content);
    }
}
