/*
 * Receives the outcome of a bitmap load and acts on it according to the type byte and the target
 * object. Type 0 applies the bitmap as cover art through a DocumentHandler, type 1 prints it on A4
 * from an ImageViewerActivity, and type 2 passes it to a background UiTask2. Any other type shows
 * it as player art when AppImpl.permissionHelper is set. onError acts only for types 0 and 2.
 */
package libs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.print.PrintAttributes;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ImageViewerActivity;
import com.fenbemex.activities.PlayerActivity;

import com.fenbemex.beta.R;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ResultCallback6 extends Request4 {

  public final Object target;
  /**
   * Chooses the branch in both onError and handle, and determines what target must be cast to.
   */
  public final byte type;

  public ResultCallback6(Object obj, byte b) {
    this.type = b;
    this.target = obj;
  }

  @Override
  public void onError(final Exception e) {
    switch (this.type) {
    case 0:
      ToastUtils.showMessage(R.string.failed);
      return;
    case 2:
      final ErrorReporter reporter = ((GalleryView) this.target).parent;
      if (reporter != null) {
        TaggedHolder taggedHolder = (TaggedHolder) reporter;
        ImagePage page = (ImagePage) taggedHolder.state;
        // The cancel flag is created on demand so cancelLoad always has one to set before the
        // failure is reported.
        if (page.cancelled == null) {
          page.cancelled = new AtomicBoolean(false);
        }
        page.cancelLoad();
        taggedHolder.onLoadFailed("Image", e);
        return;
      }
      return;
    default:
      return;
    }
  }

  @Override
  public final void handle(final BitmapHolder result) {
    switch (this.type) {
    case 0:
      DocumentHandler handler = (DocumentHandler) this.target;
      // The handler's slots carry the file, the entry and the ArtHelper used below.
      final FileEntry7 informalInterface = (FileEntry7) handler.secondary;
      final Object entry = handler.state;
      final ArtHelper artHelper = (ArtHelper) handler.extra;
      try {
        final ArtState artState = (ArtState) artHelper.artState;
        // Fills the helper's art state with the bitmap, sets the flag and links the handler's
        // target file. The state is then applied and its data used to update the art.
        artState.data = result.bitmap;
        artState.itemFlag = true;
        artState.link = (FileEntry7) handler.target;
        artHelper.applyState(entry, artState, true, false);
        artHelper.updateArt(informalInterface, entry, false, null, false, ((ArtState) artHelper.artState).data);
        DeviceInfo.added(informalInterface);
        ToastUtils.showMessage(R.string.done);
        return;
      } catch (final Throwable th) {
        // Any failure is logged with its full stack trace and shown only as a failed message.
        AppLogger.errorTagged("TAG_HELPER", StringUtils2.stackTraceOf(th));
        ToastUtils.showMessage(R.string.failed);
        return;
      }
    case 1:
      final ImageViewerActivity telefoneActivity = (ImageViewerActivity) this.target;
      try {
        final Bitmap bitmap = result.bitmap;
        final PrintAttributes.MediaSize defaultSize = PrintAttributes.MediaSize.ISO_A4;
        // The A4 orientation follows the activity's landscape flag, and the job is titled with the
        // viewer's current title text.
        final PrintAttributes.MediaSize mediaSize = telefoneActivity.landscape ? defaultSize.asLandscape() : defaultSize.asPortrait();
        PrintHelper.printBitmap(telefoneActivity, bitmap, telefoneActivity.titleView.getText().toString(), mediaSize);
        return;
      } catch (final Throwable th2) {
        final String stackTraceOf = StringUtils2.stackTraceOf(th2);
        AppLogger.errorFormat("ImageViewerAct", "PRINT", stackTraceOf);
        // The whole stack trace is shown as the toast text.
        ToastUtils.showToast(telefoneActivity, stackTraceOf, 0, false);
        return;
      }
    case 2:
      // Moves handling of the gallery result onto a new thread through a UiTask2 of type 8.
      new InterruptibleThread(new UiTask2(this, result, (byte) 8)).start();
      return;
    default:
      final PermissionHelper session = AppImpl.permissionHelper;
      // Does nothing when no permission helper is set, and any exception while showing the art is
      // swallowed.
      if (session != null) {
        try {
          final Bitmap bitmap2 = result.bitmap;
          ViewUtils.recycleBitmap(bitmap2, false);
          final PlayerActivity playerActivity = (PlayerActivity) this.target;
          final BitmapDrawable drawable = ViewUtils.toDrawable(bitmap2);
          final ThemeParams playerCurrentItem = session.currentItem;
          final boolean artEnabled = PlayerActivity.artEnabled;
          playerActivity.showArt(drawable, playerCurrentItem);
        } catch (final Throwable th3) {
        }

        return;
      }
      return;
    }
  }
}
