package libs;

import java.util.ArrayList;

/**
 * Walks the entries of an NTFS folder (the cursor's record) in index order; DOS 8.3 names that
 * only repeat a long name are left out. current is the entry at hand, null at the end.
 */
public final class FileIterator {
    public final ArrayList<MobiRecord> entries = new ArrayList<>();
    public final FatVolume volume;
    public int index;
    public FatDirEntry current;

    public FileIterator(FatVolume volume, FatDirEntry cursor) {
        this.volume = volume;
        for (MobiRecord entry : new NtfsIndex(cursor.record).entries()) {
            if (entry.getNamespace() != 2) {
                entries.add(entry);
            }
        }
        this.index = -1;
        advance();
    }

    public boolean hasNext() {
        return current != null;
    }

    public void advance() {
        index++;
        current = index < entries.size() ? new FatDirEntry(volume, entries.get(index)) : null;
    }
}
