package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * A view that a thumbnail request fills: the loader finds it by its thumb tag and hands it the thumbnail,
 * the icon or the stream it read.
 */
public interface RequestContext {
	void setBitmap(boolean self, Bitmap bitmap, boolean self2, boolean animation, boolean sync);

	void setBackgroundThumb(Drawable icon, boolean animation);

	/** The scale of the thumbnail against the default size. */
	float getThumbM();

	void setStream(InputStream inputStream);

	/** Redraws; true when called off the UI thread. */
	void refresh(boolean uithread);

	android.view.View getView();

	void setLoading(boolean hasThumb);

	/** Sets the badge for a file type flag; a view without badges ignores it. */
	default void applyFlag(long flag) {
	}

	long getThumbTag();

	void setThumbTag(long id);
}
