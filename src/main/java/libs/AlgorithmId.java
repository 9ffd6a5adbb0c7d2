/*
 * Holds a fixed description of one algorithm or storage scheme: a numeric code, a lower-cased
 * name, a display label, flags, a level and a parser built from a spec string.
 */
package libs;

import java.util.Locale;

public final class AlgorithmId {
    public final int code;
    public final int level;
    public final boolean deprecated;
    /** The storage's links open without the app's login: it offers public links. */
    public final boolean isPublic;
    public final String label;
    public final String lowerName;
    public final boolean enabled;
    public final boolean secure;
    public final ErrorReporter2 parser;

    public AlgorithmId(int code, String name, String label, boolean enabled, String parserSpec, boolean secure,
            boolean deprecated, int level, boolean isPublic) {
        this.code = code;
        // Locale.ROOT keeps lower-casing independent of the device language, so toString gives the
        // same key everywhere.
        this.lowerName = name.toLowerCase(Locale.ROOT);
        // As a side effect, construction registers the name as passed, not lower-cased, against
        // code in the shared cache.
        CloudSchemeRegistry.cache.put(name, code);
        this.label = label;
        this.enabled = enabled;
        this.parser = new ErrorReporter2(parserSpec);
        this.secure = secure;
        this.deprecated = deprecated;
        this.level = level;
        this.isPublic = isPublic;
    }

    @Override
    public final String toString() {
        return this.lowerName;
    }
}
