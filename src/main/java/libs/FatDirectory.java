package libs;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A folder of a FAT volume with long names: its raw 32-byte entries (AbstractFatDirectory) are
 * read from its cluster chain, or from the fixed root area of FAT12/16, and turned into
 * VirtualFatFile children by name; write turns the children back into entries (long-name
 * entries, then the 8.3 entry) and stores them, growing the chain when needed. Names are unique
 * ignoring case.
 */
public final class FatDirectory extends AbstractFatDirectory {
    public final FatFileSystem fileSystem;
    public final FatDirectory parent;
    public final FatDirectoryEntry selfEntry;
    public final FatFile.Chain chain;
    public final boolean readOnly = false;
    public final HashSet<String> names = new HashSet<>();
    public final LinkedHashMap<String, VirtualFatFile> children = new LinkedHashMap<>();
    public final HashMap<FatDirectoryEntry, Object> opened = new HashMap<>();
    public boolean dirty;

    public FatDirectory(FatFileSystem fileSystem, FatDirectory parent, FatDirectoryEntry selfEntry, FatFile.Chain chain) {
        super(fileSystem.fatType, chain == null ? fileSystem.boot.getRootEntryCount()
                : (int) (chain.getClusterCount() * fileSystem.clusterSize / 32), false, parent == null);
        this.fileSystem = fileSystem;
        this.parent = parent;
        this.selfEntry = selfEntry;
        this.chain = chain;
        fileSystem.folders.add(this);
        readEntries();
        parse();
    }

    private long rootAreaOffset() {
        return fileSystem.dataOffset - fileSystem.boot.getRootEntryCount() * 32L;
    }

    @Override
    public void loadBuffer(ByteBuffer buffer) {
        if (chain == null) {
            fileSystem.storage.read(buffer, rootAreaOffset());
        } else {
            chain.read(buffer, 0);
        }
    }

    @Override
    public void storeBuffer(ByteBuffer buffer) {
        // The buffer may run 32 bytes past the capacity (the volume label's slot, which the
        // capacity already counts); those bytes are zeros.
        buffer.limit(Math.min(buffer.limit(), entryCount * 32));
        if (chain == null) {
            fileSystem.table.write(buffer, rootAreaOffset());
            return;
        }
        long clusters = (buffer.remaining() + fileSystem.clusterSize - 1) / fileSystem.clusterSize;
        if (clusters > chain.getClusterCount()) {
            chain.setClusterCount(clusters);
        }
        chain.write(buffer, 0);
    }

    /** A folder on a chain grows by whole clusters; the fixed root area cannot. */
    @Override
    public void checkCapacity(int requiredCapacity) {
        if (chain == null) {
            super.checkCapacity(requiredCapacity);
            return;
        }
        if (entryCount < requiredCapacity) {
            int perCluster = fileSystem.clusterSize / 32;
            long clusters = (requiredCapacity + perCluster) / perCluster;
            chain.setClusterCount(Math.max(clusters, chain.getClusterCount()));
            entryCount = (int) (chain.getClusterCount() * perCluster);
        }
    }

    /** Long names are gathered from the long-name entries before each 8.3 entry. */
    private void parse() {
        String[] parts = new String[20];
        boolean hasLong = false;
        for (Object item : entries) {
            FatDirectoryEntry entry = (FatDirectoryEntry) item;
            byte[] data = entry.data;
            if ((data[0] & 0xFF) == 0xE5) {
                hasLong = false;
                continue;
            }
            if (entry.isLongNameEntry()) {
                if ((data[0] & 0x40) != 0) {
                    parts = new String[20];
                }
                int ordinal = data[0] & 0x1F;
                if (ordinal >= 1 && ordinal <= 20) {
                    parts[ordinal - 1] = longNamePart(data);
                    hasLong = true;
                }
                continue;
            }
            ShortName shortName = entry.getName();
            if ((entry.getAttributes() & 0x08) != 0 || shortName == null
                    || shortName.equals(ShortName.CURRENT_DIR) || shortName.equals(ShortName.PARENT_DIR)) {
                hasLong = false;
                continue;
            }
            String name;
            if (hasLong) {
                StringBuilder builder = new StringBuilder();
                for (String part : parts) {
                    if (part != null) {
                        builder.append(part);
                    }
                }
                name = builder.toString();
            } else {
                // Byte 12 marks an 8.3 name shown in lower case (0x08 the base, 0x10 the extension).
                String base = (data[12] & 0x08) != 0 ? shortName.base.toLowerCase(Locale.ROOT) : shortName.base;
                String extension = (data[12] & 0x10) != 0 ? shortName.extension.toLowerCase(Locale.ROOT) : shortName.extension;
                name = extension.isEmpty() ? base : base + "." + extension;
            }
            hasLong = false;
            VirtualFatFile file = new VirtualFatFile(this, entry, name);
            children.put(name.toLowerCase(Locale.ROOT), file);
            names.add(name.toLowerCase(Locale.ROOT));
        }
    }

    private static String longNamePart(byte[] data) {
        int[] offsets = {1, 3, 5, 7, 9, 14, 16, 18, 20, 22, 24, 28, 30};
        StringBuilder part = new StringBuilder(13);
        for (int offset : offsets) {
            char c = (char) ((data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8);
            if (c == 0) {
                break;
            }
            part.append(c);
        }
        return part.toString();
    }

    /** Stores the children (and "." and ".." below the root) as entries. */
    public void write() {
        entries.clear();
        if (parent != null) {
            FatDirectoryEntry self = FatDirectoryEntry.createNew(fileSystem.fatType, true);
            self.setName(ShortName.CURRENT_DIR);
            self.setFirstCluster(selfEntry.getClusterNumber());
            copyEntryDates(selfEntry, self);
            FatDirectoryEntry up = FatDirectoryEntry.createNew(fileSystem.fatType, true);
            up.setName(ShortName.PARENT_DIR);
            up.setFirstCluster(parent.parent == null ? 0 : parent.selfEntry.getClusterNumber());
            copyEntryDates(selfEntry, up);
            addEntries(new FatDirectoryEntry[]{self, up});
        }
        for (VirtualFatFile child : children.values()) {
            addEntries(child.buildLfnEntries());
        }
        flush();
        dirty = false;
    }

    public FatFile getFile(FatDirectoryEntry entry) {
        Object file = opened.get(entry);
        if (file == null) {
            file = new FatFile(fileSystem, this, entry, readOnly);
            opened.put(entry, file);
        }
        return (FatFile) file;
    }

    public FatDirectory getDirectory(FatDirectoryEntry entry) {
        if (entry == selfEntry) {
            return this;
        }
        Object folder = opened.get(entry);
        if (folder == null) {
            folder = new FatDirectory(fileSystem, this, entry, new FatFile.Chain(fileSystem, entry));
            opened.put(entry, folder);
        }
        return (FatDirectory) folder;
    }

    private void checkUnique(String name) {
        if (names.contains(name.toLowerCase(Locale.ROOT))) {
            ErrorThrower.throwIoMessage(StringUtils.concat("the name \"", name, "\" is already in use"));
        }
    }

    /** An unused 8.3 name for a long name: the name itself when it is one, else BASE~N.EXT. */
    public ShortName makeShortName(String name) {
        try {
            ShortName exact = ShortName.parse(name);
            if (!isShortNameUsed(exact)) {
                return exact;
            }
        } catch (IllegalArgumentException notShort) {
        }
        String upper = name.toUpperCase(Locale.ROOT);
        int dot = upper.lastIndexOf('.');
        String base = clean(dot > 0 ? upper.substring(0, dot) : upper);
        String extension = clean(dot > 0 ? upper.substring(dot + 1) : "");
        if (extension.length() > 3) {
            extension = extension.substring(0, 3);
        }
        if (base.isEmpty()) {
            base = "FILE";
        }
        for (int n = 1; n < 1000000; n++) {
            String suffix = "~" + n;
            ShortName candidate = new ShortName(base.substring(0, Math.min(base.length(), 8 - suffix.length())) + suffix, extension);
            if (!isShortNameUsed(candidate)) {
                return candidate;
            }
        }
        ErrorThrower.throwIoMessage("No free 8.3 name for " + name);
        return null;
    }

    private static String clean(String part) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c == ' ' || c == '.') {
                continue;
            }
            out.append((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!#$%&'()-@^_`{}~".indexOf(c) >= 0 ? c : '_');
        }
        return out.toString();
    }

    private boolean isShortNameUsed(ShortName name) {
        for (VirtualFatFile child : children.values()) {
            if (name.equals(child.shortEntry.getName())) {
                return true;
            }
        }
        return false;
    }

    /** A new empty file. */
    public VirtualFatFile getChildEntry(String name) {
        checkUnique(name);
        VirtualFatFile file = new VirtualFatFile(name, makeShortName(name), this);
        addEntry(file);
        return file;
    }

    /** A new folder, with its first cluster cleared and "." and ".." written. */
    public VirtualFatFile createChildEntry(String name) {
        checkUnique(name);
        FatDirectoryEntry entry = FatDirectoryEntry.createNew(fileSystem.fatType, true);
        entry.setName(makeShortName(name));
        long cluster = fileSystem.allocate(0);
        fileSystem.clear(cluster);
        entry.setFirstCluster(cluster);
        VirtualFatFile file = new VirtualFatFile(this, entry, name);
        addEntry(file);
        getDirectory(entry).write();
        return file;
    }

    public void addEntry(VirtualFatFile file) {
        children.put(file.name.toLowerCase(Locale.ROOT), file);
        names.add(file.name.toLowerCase(Locale.ROOT));
        write();
    }

    public void removeEntry(VirtualFatFile file) {
        children.remove(file.name.toLowerCase(Locale.ROOT));
        names.remove(file.name.toLowerCase(Locale.ROOT));
        write();
    }

    /** Deletes a child, with everything below it, and frees its clusters. */
    public void removeByName(String name) {
        VirtualFatFile file = children.get(name.toLowerCase(Locale.ROOT));
        if (file == null) {
            return;
        }
        release(file.shortEntry);
        removeEntry(file);
    }

    private void release(FatDirectoryEntry entry) {
        if ((entry.getAttributes() & 0x10) != 0) {
            FatDirectory folder = getDirectory(entry);
            for (VirtualFatFile child : new ArrayList<>(folder.children.values())) {
                folder.release(child.shortEntry);
            }
            fileSystem.folders.remove(folder);
        }
        fileSystem.free(entry.getClusterNumber());
        opened.remove(entry);
    }
}
