package libs;

/**
 * SMB2 access rights asked for when a file or directory is opened (MS-SMB2 2.2.13.1); each value
 * is one bit of the request's access mask.
 */
public enum AccessMask implements FlagValue {
	FILE_LIST_DIRECTORY(0x1L),
	FILE_READ_DATA(0x1L),
	FILE_WRITE_DATA(0x2L),
	FILE_ADD_SUBDIRECTORY(0x4L),
	FILE_READ_ATTRIBUTES(0x80L),
	FILE_WRITE_ATTRIBUTES(0x100L),
	DELETE(0x10000L),
	READ_CONTROL(0x20000L),
	MAXIMUM_ALLOWED(0x2000000L),
	GENERIC_WRITE(0x40000000L),
	GENERIC_READ(0x80000000L);

	public final long value;

	AccessMask(long value) {
		this.value = value;
	}

	@Override
	public final long getValue() {
		return this.value;
	}
}
