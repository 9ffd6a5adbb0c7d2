package libs;

import android.graphics.Bitmap;

/**
 * The cover the tag editor is about to write: the picture, the file it came from (link), and
 * itemFlag, set once a new picture has been chosen, so that saving replaces the file's cover.
 */
public final class ArtState {
	public Bitmap data;
	public boolean itemFlag;
	public FileEntry7 link;
}
