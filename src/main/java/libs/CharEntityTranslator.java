package libs;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Writes one code point as an entity when it falls in the translator's range.
 */
public abstract class CharEntityTranslator {
    /** Writes the entity for codePoint and returns true, or writes nothing and returns false. */
    public abstract boolean translate(int codePoint, StringWriter writer) throws IOException;
}
