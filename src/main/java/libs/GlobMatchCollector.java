package libs;

import java.util.ArrayList;

public final class GlobMatchCollector extends TypeProbe {

    public final boolean includeAll;
    public final String glob;
    public final ArrayList matches;


    public GlobMatchCollector(final String glob, final ArrayList matches, final boolean includeAll) {
        this.includeAll = includeAll;
        this.glob = glob;
        this.matches = matches;
    }


    /**
     * Collects matching entries into matches and always returns false.
     */
    @Override
    public final boolean isVpType(final FileEntry7 fileEntry7) {

        // The glob becomes a regex that must match the whole name: other non-alphanumeric characters are escaped, * becomes .*,
        // ? becomes ., and <, > and quotes are dropped. For example, "*.txt" becomes ".*\.txt".
        if (includeAll || fileEntry7.getName().matches(globToRegex(glob))) {
            this.matches.add(fileEntry7);
        }
        return false;
    }

    private static String globToRegex(final String glob) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            final char c = glob.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else if (c == '<' || c == '>' || c == '"') {
                continue;
            } else if (Character.isLetterOrDigit(c) || Character.isSurrogate(c)) {
                sb.append(c);
            } else {
                sb.append('\\').append(c);
            }
        }
        return sb.toString();
    }


}
