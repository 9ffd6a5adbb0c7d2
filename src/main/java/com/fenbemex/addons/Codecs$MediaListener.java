package com.fenbemex.addons;

/**
 * Player events that the Codecs add-on reports back while it plays a file.
 */
public interface Codecs$MediaListener {
   void onBufferingEnd();

   void onBufferingStart();

   void onCompletion();

   void onError(String message);

   void onEvent(int what, long arg1, long arg2, float value, String text);

   void onPaused();

   void onPrepared();

   void onRenderingStarted();

   void onResumed();

   void onVideoSizeChanged(int width, int height);
}
