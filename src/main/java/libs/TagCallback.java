package libs;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiImageView;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The image file picked as a new cover in the tag editor's picker (a ChoiceDialog): the file is
 * decoded off the UI thread and the picker closes. Kind 8: the owner is the ArtHelper and view
 * the editor's cover button; the picture becomes the cover to write (ArtState) and is shown. Kind 9: the owner is the MediaMetadataHelper and target the MediaHolder that takes the
 * picture; it is shown in the cover view (R.id.media_image) under view.
 */
public final class TagCallback implements SelectionCallback {
	/** Longest side a picked cover is decoded at. */
	public static final int MAX_SIZE = 1024;
	public final Object owner;
	public final View view;
	public final Object target;
	public final ChoiceDialog dialog;
	public final byte kind;

	public TagCallback(Object owner, View view, Object target, ChoiceDialog dialog, byte kind) {
		this.owner = owner;
		this.view = view;
		this.target = target;
		this.dialog = dialog;
		this.kind = kind;
	}

	@Override
	public void onItemsSelected(LinkedHashSet set) {
		Iterator it = set.iterator();
		if (it.hasNext()) {
			pick((FileEntry7) it.next());
		}
	}

	@Override
	public void onItemSelected(ListEntry item) {
		pick((FileEntry7) item.getDataAt(0));
	}

	public final void pick(final FileEntry7 file) {
		final Handler handler = AppUtils4.mainHandler();
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				BitmapHolder image = null;
				try {
					image = ImageUtils.loadImageForEntry(file, MAX_SIZE, MAX_SIZE, true);
				} catch (Throwable e) {
					AppLogger.error("TagCallback", "PICK", StringUtils2.stackTrace(e));
				}
				final BitmapHolder picked = image;
				handler.post(new Runnable() {
					@Override
					public void run() {
						apply(file, picked);
					}
				});
			}
		}).start();
	}

	public final void apply(FileEntry7 file, BitmapHolder image) {
		dialog.dismiss();
		if (image == null) {
			ToastUtils.showMessage(R.string.failed);
			return;
		}
		if (kind == 8) {
			// The same step as UiTask3 kind 10, done here (nothing constructs UiTask3 with kind 10).
			ArtState state = (ArtState) ((ArtHelper) owner).artState;
			state.data = image.bitmap;
			state.itemFlag = true;
			state.link = file;
			MiImageView cover = (MiImageView) view;
			cover.setImageBitmap(image.bitmap);
			cover.setChartEnabled(false);
			return;
		}
		MediaHolder holder = (MediaHolder) target;
		holder.cover = image.bitmap;
		holder.source = file;
		holder.cleared = false;
		ImageView preview = (ImageView) BaseDialog.findSiblingView(view, R.id.media_image);
		if (preview != null) {
			preview.setImageBitmap(image.bitmap);
		}
	}
}
