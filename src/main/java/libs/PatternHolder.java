package libs;

import java.util.regex.Pattern;

/**
 * A pattern with the key it stands for, as a tokenizer rule: text matching the pattern becomes a
 * token whose type is the key.
 */
public final class PatternHolder {
    public final Object key;
    public final Pattern pattern;

    public PatternHolder(Object key, Pattern pattern) {
        this.key = key;
        this.pattern = pattern;
    }
}
