package com.fenbemex.addons;

import android.view.KeyEvent;
import android.view.View;

/**
 * Events that the Reader add-on's page view reports back to the reader screen while it shows a
 * book.
 */
public interface Reader$ReaderListener {
   boolean onAction(int action, Object arg);

   void onChanged(int page, int pageCount);

   void onCheckPassword();

   void onError(Throwable error);

   void onFindDone(int result);

   boolean onKeyUp2(KeyEvent event);

   void onLoaded(View view);

   void onTapView(boolean longPress);

   void onTouched();
   /** The version of this listener interface, which the add-on asks before it calls it. */
   int getVersion();
}
