/*
 * Reads a channel string and then a content string and hands both to the client. It replies with
 * code 4 on I/O errors and code 3 on protocol errors.
 */
package libs;

import java.io.IOException;

public final class MessageHandler implements RecordHandler {
	
	@Override
	public void handle(Config config, int id, HandlerContext context) {
		try {
			String channel = config.readString(Config.DEFAULT_CHARSET);
			String content = config.readString(Config.DEFAULT_CHARSET);
			
			context.client.process(channel, content);
			
		} catch (IOException e) {
			context.reply(id, 4, e.getMessage());
		} catch (ProtocolException2 ex) {
			context.reply(id, 3, ex.getMessage());
		}
	}
	
}
