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

        // The glob becomes a regex that must match the whole name: dots are escaped, * becomes .*,
        // ? becomes ., and <, > and quotes are dropped. For example, "*.txt" becomes ".*\.txt".
        if (includeAll || fileEntry7.getName().matches(glob.replace(".", "\\.").replace("*", ".*").replace("?", ".").replace("<", "").replace(">", "").replace("\"", ""))) {
            this.matches.add(fileEntry7);
        }
        return false;
    }


}
