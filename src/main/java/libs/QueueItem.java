package libs;

import java.util.Map;

/**
 * One item of a cast receiver's media queue, as reported in a MEDIA_STATUS message.
 */
public final class QueueItem {
	public final boolean autoplay;
	public final Map customData;
	public final long itemId;
	public final Media2 media;

	public QueueItem(boolean autoplay, Map customData, long itemId, Media2 media) {
		this.autoplay = autoplay;
		this.customData = customData;
		this.itemId = itemId;
		this.media = media;
	}
}
