package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * A view that a thumbnail request fills: the loader finds it by id and hands it the thumbnail,
 * the icon or the stream it read.
 */
public interface RequestContext {
	void setThumbnail(boolean self, Bitmap bitmap, boolean self2, boolean animation, boolean sync);

	void setIcon(Drawable icon, boolean animation);

	/** The scale of the thumbnail against the default size. */
	float getThumbM();

	void setStream(InputStream inputStream);

	/** Redraws; true when called off the UI thread. */
	void invalidate2(boolean uithread);

	android.view.View getView();

	void setLoading(boolean hasThumb);

	long getId();

	void setId(long id);
}
