package libs;

import java.util.Collections;
import java.util.Map;

/**
 * SFTP file attributes (draft-ietf-secsh-filexfer-02 section 5). flags tells which fields are
 * present: 1 size, 2 uid and gid, 4 permissions, 8 access and modification times (in seconds),
 * 0x80000000 extended name/value pairs.
 */
public final class FileAttrs {
	public static final FileAttrs EMPTY = new FileAttrs(0, 0L, 0, 0, new FileModeInfo((byte) 1, 0), 0L, 0L,
			Collections.emptyMap());

	public final int flags;
	public final long size;
	public final int uid;
	public final int gid;
	public final FileModeInfo mode;
	public final long atime;
	public final long mtime;
	public final Map extended;

	public FileAttrs(int flags, long size, int uid, int gid, FileModeInfo mode, long atime, long mtime,
			Map extended) {
		this.flags = flags;
		this.size = size;
		this.uid = uid;
		this.gid = gid;
		this.mode = mode;
		this.atime = atime;
		this.mtime = mtime;
		this.extended = extended;
	}
}
