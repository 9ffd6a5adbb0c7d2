/*
 * Resource entry holding a parent id, an entry count and Checkpoint maps; it copies size, flags
 * and key from a base entry.
 */
package libs;

import java.util.Arrays;
import java.util.Locale;

public final class ResourceMapEntry extends BaseResourceEntry {
	public long parentId;
	public long entryCount;
	public Checkpoint[] resourceTableMaps;

	public ResourceMapEntry(BaseResourceEntry baseResourceEntry) {
		this.size = baseResourceEntry.size;
		this.flags = baseResourceEntry.flags;
		this.key = baseResourceEntry.key;
	}

	@Override
	public final String resolveValue(ErrorReporter2 errorReporter, Locale locale) {
		if (this.resourceTableMaps.length > 0) {
			this.resourceTableMaps[0].getClass();
			return null;
		} else {
			return null;
		}
	}

	@Override
	public final String toString() {
		// Arrays.toString gives "null" for a null array.
		String string = Arrays.toString(this.resourceTableMaps);
		return "ResourceMapEntry{parent=" + this.parentId + ", count=" + this.entryCount + ", resourceTableMaps=" + string + '}';
	}
}
