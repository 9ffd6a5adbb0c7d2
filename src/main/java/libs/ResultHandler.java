/*
 * Request callback tied to an activity: a result is handed, with the request code and listener, to
 * a BackgroundTask3 run on a new WorkerThread, and an error is shown as a toast of its message.
 */
package libs;

import android.app.Activity;

public final class ResultHandler extends Request4 {
    public final int requestCode;
   public final Activity activity;
   public final VarargsPredicate listener;
   public ResultHandler(int requestCode, Activity activity, VarargsPredicate listener) {
      super();
      this.requestCode = requestCode;
      this.activity = activity;
      this.listener = listener;
   }

   @Override
   public final void handle(BitmapHolder result) {
      // The work runs on its own thread, so handle returns without waiting for it.
      BackgroundTask3 task = new BackgroundTask3(this, result, this.requestCode, this.activity, this.listener, (byte)2);
      (new WorkerThread(task)).start();
   }

   @Override
   public final void onError(Exception e) {
      String message = StringUtils.getMessage(e);
      ToastUtils.show(this.activity, message, 0, false);
   }
}
