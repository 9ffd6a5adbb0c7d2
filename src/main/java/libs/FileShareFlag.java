/*
 * Lists three file-share bit flags valued 1, 2 and 4, so any combination ORs into one mask without
 * overlap, and exposes an unmodifiable set of every constant.
 */
package libs;

import java.util.Collections;
import java.util.EnumSet;

public enum FileShareFlag implements FlagValue {
	FILE_SHARE_READ(1),
	FILE_SHARE_WRITE(2),
	FILE_SHARE_DELETE(4);
	
	public static final java.util.Set allValues;
	
	static {
		allValues = Collections.unmodifiableSet(EnumSet.allOf(FileShareFlag.class));
	}
	
	public final int value;
	
	FileShareFlag(long val) {
		this.value = (int) val;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
