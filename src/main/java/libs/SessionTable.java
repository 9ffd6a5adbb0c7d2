package libs;

import java.util.concurrent.ConcurrentHashMap;

/** The authenticated sessions of one SMB2 connection, by session id. */
public final class SessionTable {
	public final ConcurrentHashMap<Long, ChannelHandle> sessions = new ConcurrentHashMap<>();

	public ChannelHandle find(long sessionId) {
		return sessions.get(sessionId);
	}

	public void register(ChannelHandle session) {
		sessions.put(session.sessionId, session);
	}

	public void remove(long sessionId) {
		sessions.remove(sessionId);
	}
}
