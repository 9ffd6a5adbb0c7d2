/*
 * Runnable that installs a bitmap and token on a GalleryView, adopts the given size only while the
 * view lacks a positive one, then redraws and re-lays out the view if checkReady or
 * checkImageLoaded holds.
 */
package libs;

import android.graphics.Bitmap;

public final class BitmapUpdater implements Runnable {

  public final GalleryView view;
  public final int token;
  public final int height;
  public final int width;
  public final Bitmap bitmap;

  public BitmapUpdater(GalleryView view, Bitmap bitmap, int token,
      int width, int height) {
    this.view = view;
    this.bitmap = bitmap;
    this.token = token;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    view.bitmap = bitmap;
    view.atomicToken.set(token);
    view.token = token;

    // Take over the image size only if none is known yet
    if (view.imageWidth <= 0 || view.imageHeight <= 0) {
      view.imageWidth = width;
      view.imageHeight = height;
      // A zero dimension skips the size callback and, staying non-positive, lets a later run adopt
      // a size.
      if (view.imageWidth != 0 && view.imageHeight != 0) {
        view.onImageSizeChanged();
      }
    }

    if (!view.checkReady() && !view.checkImageLoaded()) {
      return;
    }

    view.invalidate();
    view.requestLayout();
  }
}
