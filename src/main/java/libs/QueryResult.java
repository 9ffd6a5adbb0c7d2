package libs;

/**
 * SMB2 FileAllInformation (file information class 18) of an open file, as far as it is read: the
 * basic information (times and attributes) and the standard information (sizes, directory flag).
 */
public final class QueryResult {
	public static final int FILE_ALL_INFORMATION = 18;

	public final FileBasicInfo basicInfo;
	public final Standard standardInfo;

	public QueryResult(FileBasicInfo basicInfo, Standard standardInfo) {
		this.basicInfo = basicInfo;
		this.standardInfo = standardInfo;
	}

	/** FileStandardInformation: allocation size, end of file, links, delete pending, directory. */
	public static final class Standard {
		public final long allocationSize;
		public final long size;
		public final long links;
		public final boolean deletePending;
		public final boolean directory;

		public Standard(long allocationSize, long size, long links, boolean deletePending, boolean directory) {
			this.allocationSize = allocationSize;
			this.size = size;
			this.links = links;
			this.deletePending = deletePending;
			this.directory = directory;
		}
	}

	/** Sends QUERY_INFO for the open handle and reads the reply. */
	public static QueryResult query(FileQueryBase handle) {
		ConnectionBase share = handle.connection;
		QueryInfoRequest request = new QueryInfoRequest(share.codec, share.sessionId, share.connectionId, handle.fileId, 1, FILE_ALL_INFORMATION, 0);
		ByteDataRecord reply = (ByteDataRecord) share.executeChecked(request, "QueryInfo", handle.sessionKey, StringTransform.DEFAULT, share.timeoutMillis);
		PacketWriter packet = new PacketWriter(reply.data);
		FileBasicInfo basic = FileBasicInfo.read(packet);
		long allocation = packet.reader.readUInt64(packet);
		long size = packet.reader.readUInt64(packet);
		long links = packet.reader.readUInt32(packet);
		boolean deletePending = packet.readByte() != 0;
		boolean directory = packet.readByte() != 0;
		return new QueryResult(basic, new Standard(allocation, size, links, deletePending, directory));
	}
}
