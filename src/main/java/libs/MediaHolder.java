package libs;

import android.graphics.Bitmap;

/**
 * The cover of a document's metadata dialog: the picture shown (cover), the picked image file it
 * came from (source), and cleared, set once the user removed the cover so that saving drops it.
 */
public final class MediaHolder {
	public Bitmap cover;
	public FileEntry7 source;
	public boolean cleared;
}
