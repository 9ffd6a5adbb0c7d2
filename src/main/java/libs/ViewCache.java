package libs;

import java.util.HashMap;

/**
 * The preview caches of the folder a grid shows, each loaded once per folder on first use and
 * looked up by file name: text excerpts, image details and media sizes. The grid's model drops
 * them when it moves to another folder.
 */
public final class ViewCache {
	public HashMap textCache;
	public HashMap exifCache;
	public HashMap sizeCache;
}
