package libs;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A disk share of an SMB2 session: opens files and directories with CREATE, lists directories,
 * reads and sets file information with QUERY_INFO and SET_INFO, and deletes. Create dispositions
 * are given one above their wire value (2 open, 3 create, 4 open or create, 6 overwrite or
 * create), as Smb2CreateRequest sends them.
 */
public final class SmbTree extends ConnectionBase {
	/** FileBasicInformation and FileDispositionInformation, the SET_INFO classes used here. */
	public static final int FILE_BASIC_INFORMATION = 4;
	public static final int FILE_DISPOSITION_INFORMATION = 13;
	public static final long FILE_ATTRIBUTE_DIRECTORY = 0x10L;
	public static final long FILE_ATTRIBUTE_REPARSE_POINT = 0x400L;

	/** Set once the tree is disconnected: a cached tree that expired is connected again. */
	public final AtomicBoolean expired;
	public final int readSize;
	public final int writeSize;

	public SmbTree(SessionKey2 path, TreeConnectHandle handle) {
		super(path, handle);
		this.expired = this.closed;
		this.readSize = this.maxPageSize;
		this.writeSize = this.maxWriteSize;
	}

	/** Follows the symbolic links a server leaves to the client (STATUS_STOPPED_ON_SYMLINK). */
	public static final TaggedWrapper PATH_RESOLVER = new TaggedWrapper((byte) 28);
	public static final long STATUS_STOPPED_ON_SYMLINK = 0x8000002DL;

	/** CREATE: the reply's file id and attributes. */
	public final SessionSetupInfo create(String path, Set access, Set attributes, Set shareAccess, int disposition, Set options) {
		return create(new SessionKey2(this.client, path == null ? "" : path), access, attributes, shareAccess, disposition, options, 0);
	}

	/** A create that stopped on a link is sent again for the link's target, at most 32 times. */
	public final SessionSetupInfo create(SessionKey2 name, Set access, Set attributes, Set shareAccess, int disposition, Set options, int links) {
		ChunkParser reply = awaitResult(execute(new Smb2CreateRequest(codec, sessionId, connectionId, 0, access, attributes, shareAccess, disposition, options, name)),
				"Create", name, links < 32 ? PATH_RESOLVER.getDelegate() : StringTransform.DEFAULT, timeoutMillis);
		if (((PacketHeader) reply.getHeader()).status == STATUS_STOPPED_ON_SYMLINK) {
			return (SessionSetupInfo) PATH_RESOLVER.resolveSymlink(channel, reply, name,
					target -> create(target, access, attributes, shareAccess, disposition, options, links + 1));
		}
		return (SessionSetupInfo) reply;
	}

	/** Opens a file or directory; an open directory can be listed. */
	public final FileQueryBase query(String path, Set access, Set attributes, Set shareAccess, int disposition, Set options) {
		SessionSetupInfo reply = create(path, access, attributes, shareAccess, disposition, options);
		SessionKey2 name = new SessionKey2(this.client, path == null ? "" : path);
		if (reply.capabilities != null && reply.capabilities.contains(FileAttribute.FILE_ATTRIBUTE_DIRECTORY)) {
			return new DirectoryListing(reply.sessionKey, this, name);
		}
		return new SmbOpenFile(reply.sessionKey, this, name);
	}

	public final DirectoryListing openDirectory(String path, Set access, Set attributes, Set shareAccess, int disposition, Set options) {
		Set directoryOptions = options == null ? EnumSet.noneOf(CreateOption.class) : EnumSet.copyOf(options);
		directoryOptions.add(CreateOption.FILE_DIRECTORY_FILE);
		SessionSetupInfo reply = create(path, access, attributes, shareAccess, disposition, directoryOptions);
		return new DirectoryListing(reply.sessionKey, this, new SessionKey2(this.client, path == null ? "" : path));
	}

	public final SmbOpenFile openFile(String path, Set access, Set attributes, Set shareAccess, int disposition, Set options) {
		SessionSetupInfo reply = create(path, access, attributes, shareAccess, disposition, options);
		return new SmbOpenFile(reply.sessionKey, this, new SessionKey2(this.client, path));
	}

	/** Lists the directory at path (null for the share's root) into the context. */
	public final void enumerate(String path, DirectoryQueryContext context, int infoClass) {
		DirectoryListing directory = openDirectory(path, EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, null);
		try {
			directory.queryDirectory(context, infoClass);
		} finally {
			IoUtils.closeQuietly(directory);
		}
	}

	/** The basic information (times and attributes) of the file at path. */
	public final FileBasicInfo getFileInfo(String path) {
		FileQueryBase handle = query(path, EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, null);
		try {
			QueryInfoRequest request = new QueryInfoRequest(codec, sessionId, connectionId, handle.fileId, 1, FILE_BASIC_INFORMATION, 0);
			ByteDataRecord reply = (ByteDataRecord) executeChecked(request, "QueryInfo", path, StringTransform.DEFAULT, timeoutMillis);
			return FileBasicInfo.read(new PacketWriter(reply.data));
		} finally {
			IoUtils.closeQuietly(handle);
		}
	}

	public final void setBasicInfo(String path, FileBasicInfo info) {
		FileQueryBase handle = query(path, EnumSet.of(AccessMask.FILE_WRITE_ATTRIBUTES), null, FileShareFlag.allValues, 2, null);
		try {
			PacketWriter buffer = new PacketWriter();
			info.writeTo(buffer);
			setInfo(handle.fileId, FILE_BASIC_INFORMATION, buffer.toByteArray(), path);
		} finally {
			IoUtils.closeQuietly(handle);
		}
	}

	public final void setFileInformation(KdfParams fileId, RenameInformation rename) {
		setInfo(fileId, RenameInformation.INFO_CLASS, rename.toBytes(), rename.fileName);
	}

	/** SET_INFO of file information (info type 1). */
	public final void setInfo(KdfParams fileId, int infoClass, byte[] data, Object subject) {
		executeChecked(new SetInfoRequest(codec, sessionId, connectionId, fileId, infoClass, data), "SetInfo", subject, StringTransform.DEFAULT, timeoutMillis);
	}

	/** Deletes a file: it is opened for DELETE and marked delete-pending, and goes on close. A link is deleted itself, not its target. */
	public final void deleteFile(String path) {
		delete(path, false);
	}

	public final void delete(String path, boolean directory) {
		FileQueryBase handle = query(path, EnumSet.of(AccessMask.DELETE), null, FileShareFlag.allValues, 2,
				EnumSet.of(directory ? CreateOption.FILE_DIRECTORY_FILE : CreateOption.FILE_NON_DIRECTORY_FILE, CreateOption.FILE_OPEN_REPARSE_POINT));
		try {
			setInfo(handle.fileId, FILE_DISPOSITION_INFORMATION, new byte[]{1}, path);
		} finally {
			IoUtils.closeQuietly(handle);
		}
	}

	/** Deletes a directory; recursive first deletes everything below it, but not what a linked directory below it holds. */
	public final void deleteRecursive(String path, boolean recursive) {
		if (recursive) {
			for (Object[] child : listChildren(path)) {
				String name = (String) child[0];
				String childPath = path == null || path.isEmpty() ? name : path + "\\" + name;
				if ((((Long) child[1]) & FILE_ATTRIBUTE_DIRECTORY) != 0) {
					deleteRecursive(childPath, (((Long) child[1]) & FILE_ATTRIBUTE_REPARSE_POINT) == 0);
				} else {
					deleteFile(childPath);
				}
			}
		}
		delete(path, true);
	}

	/**
	 * The names and attributes of a directory's entries, without "." and "..", read as
	 * FileIdBothDirectoryInformation (class 37): 104 fixed bytes per entry, then the UTF-16LE name.
	 */
	public final java.util.List<Object[]> listChildren(String path) {
		java.util.List<Object[]> children = new java.util.ArrayList<>();
		DirectoryListing directory = openDirectory(path, EnumSet.of(AccessMask.FILE_LIST_DIRECTORY, AccessMask.FILE_READ_ATTRIBUTES), null, FileShareFlag.allValues, 2, null);
		try {
			EnumSet<Smb2QueryDirFlags> flags = EnumSet.of(Smb2QueryDirFlags.SMB2_RESTART_SCANS);
			while (true) {
				ByteArrayBlock reply = (ByteArrayBlock) executeChecked(new Smb2QueryDirectoryRequest(codec, sessionId, connectionId, directory.fileId, 37, flags, maxInputSize),
						"Query directory", path, TYPE_ELEVEN, timeoutMillis);
				long status = ((PacketHeader) reply.getHeader()).status;
				// STATUS_NO_MORE_FILES or STATUS_NO_SUCH_FILE
				if (status == 0x80000006L || status == 0xC000000FL || reply.data == null) {
					break;
				}
				byte[] data = reply.data;
				int at = 0;
				while (at + 104 <= data.length) {
					int next = ChannelHandle.readInt(data, at);
					long attributes = ChannelHandle.readInt(data, at + 56) & 0xFFFFFFFFL;
					int nameLength = ChannelHandle.readInt(data, at + 60);
					String name = new String(data, at + 104, Math.min(nameLength, data.length - at - 104), java.nio.charset.StandardCharsets.UTF_16LE);
					if (!".".equals(name) && !"..".equals(name)) {
						children.add(new Object[]{name, attributes});
					}
					if (next <= 0) {
						break;
					}
					at += next;
				}
				flags = EnumSet.noneOf(Smb2QueryDirFlags.class);
			}
		} finally {
			IoUtils.closeQuietly(directory);
		}
		return children;
	}

	/** The SMB2 SET_INFO request for file information. */
	public static final class SetInfoRequest extends ChunkParser {
		public final KdfParams fileId;
		public final int infoClass;
		public final byte[] data;

		public SetInfoRequest(Dialect dialect, long sessionId, long treeId, KdfParams fileId, int infoClass, byte[] data) {
			super(33, dialect, Command.SMB2_SET_INFO, sessionId, treeId);
			this.fileId = fileId;
			this.infoClass = infoClass;
			this.data = data;
		}

		@Override
		public void writeBody(PacketWriter buffer) {
			buffer.putUInt16(this.structureSize);
			buffer.putByte((byte) 1);
			buffer.putByte((byte) this.infoClass);
			buffer.putUInt32(this.data.length);
			// The buffer follows the 64-byte header and the 32 fixed bytes.
			buffer.putUInt16(96);
			buffer.putReserved(2);
			buffer.putUInt32(0L);
			this.fileId.writeTo(buffer);
			buffer.putRawBytes(this.data.length, this.data);
		}
	}
}
