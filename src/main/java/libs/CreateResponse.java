package libs;

import java.util.ArrayList;
import java.util.List;

/**
 * The error data of an SMB2 error reply, item by item: without error contexts (before 3.1.1)
 * the data is one item; with them each context (data length, error id, data) is one. A symbolic
 * link response becomes a SymlinkReparse, anything else stays bytes.
 */
public final class CreateResponse {
	public final List items = new ArrayList();

	public CreateResponse(byte[] errorData, int contextCount) {
		if (errorData == null) {
			return;
		}
		if (contextCount == 0) {
			add(errorData, 0, errorData.length);
			return;
		}
		int at = 0;
		for (int i = 0; i < contextCount && at + 8 <= errorData.length; i++) {
			int length = ChannelHandle.readInt(errorData, at);
			int end = Math.min(errorData.length, at + 8 + length);
			add(errorData, at + 8, end);
			// Contexts are aligned to eight bytes.
			at = (end + 7) & ~7;
		}
	}

	private void add(byte[] data, int start, int end) {
		SymlinkReparse link = SymlinkReparse.read(data, start);
		items.add(link != null ? link : java.util.Arrays.copyOfRange(data, start, end));
	}
}
