package com.fenbemex.addons;

import android.graphics.Bitmap;

/**
 * Handed to the Image add-on with an animated image: it asks for the bitmaps it decodes frames
 * into and gives back the ones it no longer needs.
 */
public interface Image$BitmapProvider {
   Bitmap obtain(int width, int height, Bitmap.Config config);

   void release(Bitmap bitmap);
}
