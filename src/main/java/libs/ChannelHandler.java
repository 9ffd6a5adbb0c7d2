package libs;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

/**
 * Handles a channel whose selection key is ready.
 */
public interface ChannelHandler {
	void handle(SelectableChannel channel, SelectionKey selectionKey, SessionHost ctx);
}
