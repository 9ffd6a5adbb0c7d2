/*
 * Collects the files under a root into a map keyed by their lowercased path relative to the root,
 * with the first directory's name stripped off. Directories only record that name, and every entry
 * returns false.
 */
package libs;

import java.util.Locale;
import java.util.Map;

public final class ChildPathCollector extends TypeProbe
{
    public final FileEntry7 root;
    public final Map entries;
    public String relativePath;
    public String folderName;
    public int prefixLength;

    public ChildPathCollector(FileEntry7 root, Map entries)
    {
        this.root = root;
        this.entries = entries;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry)
    {
        if (entry.isDirectory)
        {
            if (folderName == null)
            {
                folderName = entry.getName();
                prefixLength = folderName.length() + 1;
            }
            return false;
        }

        String path = entry.path;
        relativePath = path.substring(root.path.length() + 1).toLowerCase(Locale.ROOT);
        relativePath = relativePath.substring(prefixLength);
        if ("rdf".equals(entry.extension))
        {
            // All rdf files share the key .rdf, so the last one visited wins.
            relativePath = ".rdf";
        }

        entries.put(relativePath, entry);
        return false;
    }
}
