/*
 * Probe that adds each entry whose whole name matches pattern to the caller's insertion-ordered
 * set, and always answers false.
 */
package libs;

import java.util.LinkedHashSet;
import java.util.regex.Pattern;

public final class PatternCollector extends TypeProbe {
    public final LinkedHashSet results;
    public final long maxAge;
    public final Pattern pattern;

    public PatternCollector(Pattern pattern, long maxAge, LinkedHashSet results) {
        this.pattern = pattern;
        this.maxAge = maxAge;
        this.results = results;
    }

    @Override
    public final boolean isVpType(FileEntry7 vp) {
        if (pattern.matcher(vp.getName()).matches()) {
            // Directories are kept regardless of age; other entries need currentTimeMillis minus
            // lastModified at most maxAge, e.g. 60000 keeps those changed in the last minute, and
            // a maxAge of zero or less keeps all.
            if (vp.isDirectory || maxAge <= 0 || System.currentTimeMillis() - vp.lastModified <= maxAge)
                results.add(vp);
        }
        return false;
    }
}
