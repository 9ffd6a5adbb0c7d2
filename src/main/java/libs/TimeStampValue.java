package libs;

/** The key of one tree connect of an SMB2 client: its session id and tree id. */
public final class TimeStampValue {
	public final long sessionId;
	public final long treeId;

	public TimeStampValue(long sessionId, long treeId) {
		this.sessionId = sessionId;
		this.treeId = treeId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TimeStampValue && ((TimeStampValue) o).sessionId == sessionId && ((TimeStampValue) o).treeId == treeId;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(sessionId) * 31 + Long.hashCode(treeId);
	}
}
