/*
 * Pairs a compiled regex with lower and upper long bounds; the single-argument form spans 0
 * through Long.MAX_VALUE.
 */
package libs;

import java.util.regex.Pattern;

public final class PatternRule {
    public final long lowerBound;
    public final Pattern pattern;
    public final long upperBound;

    public PatternRule(long lowerBound, long upperBound, java.lang.String regex) {
        // An invalid regex throws PatternSyntaxException from either constructor.
        this.pattern = Pattern.compile(regex);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public PatternRule(java.lang.String regex) {
        this.pattern = Pattern.compile(regex);
        this.lowerBound = 0L;
        this.upperBound = Long.MAX_VALUE;
    }
}
