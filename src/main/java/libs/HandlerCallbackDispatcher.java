/*
 * Handles only messages whose what is 1, recycling the BitmapHolder in obj; returning false lets
 * the Handler process the others itself.
 */
package libs;

import android.os.Handler;
import android.os.Message;

public final class HandlerCallbackDispatcher implements Handler.Callback {

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        ((BitmapHolder) message.obj).recycle();
        return true;
    }
}
