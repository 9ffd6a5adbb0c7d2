package libs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.fenbemex.beta.R;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * The image file picked as a new cover in the tag editor's picker (a ChoiceDialog): the file is
 * decoded off the UI thread, stored as the cover to write and shown in the editor's preview
 * (R.id.media_image under view). Kind 8: the owner is the ArtHelper, whose ArtState takes it;
 * kind 9: the owner is the MediaMetadataHelper and target the MediaHolder that takes it.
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
				final Bitmap bitmap = decode(file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						apply(file, bitmap);
					}
				});
			}
		}).start();
	}

	/** Null when the file can't be read or isn't an image. */
	public static Bitmap decode(FileEntry7 file) {
		try {
			AbstractFileSystem fs = EncryptionChecker.get(file.path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = fs.openInputStream(file, 0L);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = fs.openInputStream(file, 0L);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			AppLogger.error("TagCallback", "PICK", StringUtils2.stackTrace(e));
			return null;
		}
	}

	public final void apply(FileEntry7 file, Bitmap bitmap) {
		if (bitmap == null) {
			ToastUtils.showMessage(R.string.failed);
			return;
		}
		if (kind == 8) {
			ArtState art = (ArtState) ((ArtHelper) owner).artState;
			art.data = bitmap;
			art.itemFlag = true;
			art.link = file;
		} else {
			MediaHolder holder = (MediaHolder) target;
			holder.cover = bitmap;
			holder.source = file;
			holder.cleared = false;
		}
		ImageView preview = (ImageView) BaseDialog.findView(view, R.id.media_image);
		if (preview != null) {
			preview.setImageBitmap(bitmap);
		}
		dialog.dismiss();
	}
}
