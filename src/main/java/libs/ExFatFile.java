/*
 * Presents one exFAT entry set as a FileNode. Metadata comes straight from the set's bytes, and
 * changes are DirectoryEntry2 edits followed by node.close with the parent's chain, or null for
 * the root. Mutating methods hold FileSystemFactory.LOCK and keep the parent DirectoryEntry's
 * children map, keyed by the upcased name, in step with moves, renames and deletes. Moves and
 * longer renames build a new set, find space for it, then mark the old one deleted.
 */
package libs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

/**
 * File node for an exFAT entry set in a EntryLocation; content reads and writes throw, and child
 * lookup and listing return null.
 */
public class ExFatFile implements FileNode {

	public final FatVolume root;

	/**
	 * node and parent are replaced when the entry moves or gets a new entry set.
	 */
	public EntryLocation node;
	public DirectoryEntry parent;
	public final String path;

	public ExFatFile(FatVolume root, EntryLocation es, DirectoryEntry parent, String path) {
		this.root = root;
		this.node = es;
		this.parent = parent;
		this.path = path;
	}

	@Override
	public void write(ByteBuffer buffer, long offset) throws IOException {
		throw new IOException();
	}

	@Override
	public final long size() {
		// Returns the stored date in milliseconds, or 0 when the entry set, its times or the date
		// is absent.
		DirectoryEntry2 ds = node.file;
		ExFatTime meta = ds == null ? null : ds.times;
		Date stored = meta != null ? (Date) meta.date : null;
		Date date = stored != null ? (Date) stored.clone() : null;

		return date == null ? 0 : date.getTime();
	}

	@Override
	public final boolean isDirectory() {
		// Tests bit 0x02 of byte 4 in slot 0.
		return (node.file.buffer.get(4) & 0x02) > 0;
	}

	@Override
	public FileNode getChild(String name) {
		return null;
	}

	@Override
	public final boolean isOpen() {
		return true;
	}

	@Override
	public final void addChild(FileNode newParent) throws IOException {
		synchronized (FileSystemFactory.LOCK) {
			DirectoryEntry2 ds = node.file;

			if (ds == null) {
				throw new IOException("You can't modify root directory");
			}

			String name = this.getName();
			EntryLocation newParentChain = ((DirectoryEntry) newParent).node;
			// Space is found in the new parent before the old set is marked deleted, so a failure
			// in findSpace leaves the old set unmarked.
			DirectoryEntry2 newDs = new DirectoryEntry2(name, node.directory.upcaseTable, ds);
			EntryLocation.findSpace(newDs, newParentChain);

			ds.markDeleted();
			// The deleted old set is closed with the old parent's chain before the entry is
			// rekeyed under the new parent.
			node.close(parent.node);
			parent.children.remove(parent.upcaseTable.toUpperCase(this.getName()));

			node = new EntryLocation(node.directory, newDs);
			node.close(newParentChain);

			parent = (DirectoryEntry) newParent;
			parent.children.put(parent.upcaseTable.toUpperCase(this.getName()), this);
		}
	}

	@Override
	public final void flush() {
		node.close(parent == null ? null : parent.node);
	}

	@Override
	public final int getMode()
       {
		return  node.directory.layout.size();
	}

	@Override
	public final String getName() {
		if (parent == null)
			return root.getLabel();
		DirectoryEntry2 ds = node.file;
		if (ds == null)
			return null;
		return ds.name;
	}

	@Override
	public final boolean isReadOnly() {
		return (node.file.buffer.get(4) & 0x04) > 0;
	}

	@Override
	public List listChildren() {
		return null;
	}

	@Override
	public final void truncate(long size) {
		synchronized (FileSystemFactory.LOCK) {
			// Nothing happens when size equals the stored size.
			if (getPosition() != size) {
				node.truncate(size);
			}
		}
	}

	@Override
	public long getPosition() {

		return node.size;
	}

	@Override
	public FileNode createChild(String name) {
		return null;
	}

	@Override
	public final void rename(String name) {
		try {
			synchronized (FileSystemFactory.LOCK) {
				DirectoryEntry2 ds = node.file;
				if (ds == null) {
					throw new IOException("EntrySet null!");
				}
				// Read before the edit, because getName reads ds.name, which rename replaces.
				String oldName = this.getName();
				// Example: a 10-character name (3 slots) renamed to 20 characters (4 slots) takes
				// the else path, and shorter or equal names are written in place.
				if (DirectoryEntry2.countSlots(name) <= ds.slotCount) {
					ds.rename(name, node.directory.upcaseTable, true);
				} else {
					EntryLocation parentChain = parent.node;
					DirectoryEntry2 newDs = new DirectoryEntry2(name, node.directory.upcaseTable, ds);
					EntryLocation.findSpace(newDs, parentChain);

					ds.markDeleted();
					node.close(parentChain);

					node = new EntryLocation(node.directory, newDs);
				}

				node.close(parent == null ? null : parent.node);
				if (parent != null) {
					parent.children.remove(parent.upcaseTable.toUpperCase(oldName));
					parent.children.put(parent.upcaseTable.toUpperCase(this.getName()), this);
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public boolean exists() {
		DirectoryEntry2 ds = node.file;
		// True for the root and for sets whose attribute bit 0x10 is set.
		return ds == null || (ds.buffer.getShort(4) & 0x10) > 0;
	}

	@Override
	public final String getPath() {
		return path;
	}

	@Override
	public void transferTo(long position, ByteBuffer dest, long offset, int count) throws IOException {
		throw new IOException();
	}

	@Override
	public final void close() {
		try {
			synchronized (FileSystemFactory.LOCK) {
				EntryLocation u = node;
				DirectoryEntry2 ds = u.file;

				if (ds == null) {
					throw new IOException("You can't delete root directory");
				}

				// The map entry is removed under the current name before truncate(0), and the set
				// is then marked deleted and closed again.
				node.close(parent.node);
				parent.children.remove(parent.upcaseTable.toUpperCase(this.getName()));

				EntryLocation ua = parent.node;

				u.truncate(0);
				ds.markDeleted();
				u.close(ua);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public final void seek(long newPosition) throws IOException {
		synchronized (FileSystemFactory.LOCK) {
			DirectoryEntry2 ds = node.file;
			if (ds == null) {
				throw new IOException("You can't modify root directory");
			}
			// Encodes newPosition as an exFAT time into the timestamp at offset 12, then refreshes
			// the checksum and closes the set.
			ds.buffer.putInt(12, ExFatTime.encode(newPosition));
			ds.updateChecksum();
			ds.dirty = true;

			node.close(parent == null ? null : parent.node);
		}
	}

	@Override
	public final String toString() {
		return new StringBuilder(ExFatFile.class.getName()).append(" [node=").append(node).append(", parent=").append(parent)
				.append("]").toString();
	}

	// Rethrows checked exceptions from methods that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
