package libs;

/**
 * File attribute bits of SMB file information (MS-FSCC 2.6); each value is one bit of a file's
 * attribute word.
 */
public enum FileAttribute implements FlagValue {
	FILE_ATTRIBUTE_READONLY(0x1L),
	FILE_ATTRIBUTE_HIDDEN(0x2L),
	FILE_ATTRIBUTE_SYSTEM(0x4L),
	FILE_ATTRIBUTE_DIRECTORY(0x10L),
	FILE_ATTRIBUTE_NORMAL(0x80L),
	FILE_ATTRIBUTE_REPARSE_POINT(0x400L),
	FILE_ATTRIBUTE_OFFLINE(0x1000L);

	public final long value;

	FileAttribute(long value) {
		this.value = value;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
