package libs;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A known_hosts host pattern. Kind 0: a comma list, which matches when one of its patterns does
 * and none of its "!" patterns does; 1: one exact name; 2: "!pattern", matching what the pattern
 * does not; 3: a pattern with '*' (any run) and '?' (any one character).
 */
public final class HostPatternMatcher implements NameFilter {
    public final byte kind;
    public final String pattern;
    private final ArrayList<NameFilter> parts = new ArrayList<>();
    private final ArrayList<Boolean> negated = new ArrayList<>();
    private Pattern regex;

    public HostPatternMatcher(byte kind, String pattern) throws CodedIOException {
        this.kind = kind;
        this.pattern = pattern;
        if (kind == 0) {
            for (String part : pattern.split(",")) {
                part = part.trim();
                if (part.isEmpty()) {
                    continue;
                }
                boolean not = part.startsWith("!");
                parts.add(PathMatcherFactory.createMatcher(not ? part.substring(1) : part));
                negated.add(not);
            }
        } else if (kind == 2) {
            parts.add(PathMatcherFactory.createMatcher(pattern.substring(1)));
        } else if (kind == 3) {
            StringBuilder sb = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                sb.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            regex = Pattern.compile(sb.toString());
        }
    }

    @Override
    public boolean accept(String host) {
        switch (kind) {
            case 0: {
                boolean matched = false;
                for (int i = 0; i < parts.size(); i++) {
                    if (parts.get(i).accept(host)) {
                        if (negated.get(i)) {
                            return false;
                        }
                        matched = true;
                    }
                }
                return matched;
            }
            case 1:
                return pattern.equals(host);
            case 2:
                return !parts.get(0).accept(host);
            default:
                return regex.matcher(host).matches();
        }
    }
}
