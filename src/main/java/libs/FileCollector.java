/*
 * Gathers file entries into a caller-supplied list, using the FileListLoader listability test with
 * its flag negated by invert.
 */
package libs;

import java.util.ArrayList;

public final class FileCollector extends TypeProbe {
    public final ArrayList results;
    public final boolean invert;

    public FileCollector(ArrayList list, boolean invert) {
        super();
        this.invert = invert;
        this.results = list;
    }

    @Override
    public final boolean isVpType(FileEntry7 entry) {
        if (FileListLoader.isListable(entry, !this.invert)) {
            results.add(entry);
        }
        // Always answers false, so adding to results is the only effect of the probe.
        return false;
    }
}
