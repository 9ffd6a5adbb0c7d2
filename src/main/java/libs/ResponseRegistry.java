package libs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tree connects open on one SMB2 connection, by session and tree id; a disconnected tree is
 * released, and a closing session disconnects the trees it still has.
 */
public final class ResponseRegistry {
	public final HashMap<TimeStampValue, TreeConnectHandle> trees = new HashMap<>();

	public synchronized void register(TimeStampValue key, TreeConnectHandle tree) {
		trees.put(key, tree);
	}

	public synchronized void release(TimeStampValue key) {
		trees.remove(key);
	}

	/** The trees still open in the session. */
	public synchronized List<TreeConnectHandle> ofSession(long sessionId) {
		List<TreeConnectHandle> list = new ArrayList<>();
		for (TimeStampValue key : trees.keySet()) {
			if (key.sessionId == sessionId)
				list.add(trees.get(key));
		}
		return list;
	}
}
