/*
 * Reports byte progress in one of three ways, chosen by the mode byte. The Activity constructor
 * sets mode 2, which takes the default branch: it adds each delta to bytesDone and posts an
 * ErrorPoster with code 14 to the UI thread, or calls LongReducer.throwInterrupted once
 * TaskRunner.cancelled is set. Modes 0 and 1 forward to a wrapped ProgressListener.
 */
package libs;

import android.app.Activity;

import com.fenbemex.ProgressListener;

public final class ByteProgressListener extends ProgressListener {
    public final Object target;
    public long bytesDone;
    public final byte mode;

    public ByteProgressListener(Activity activity) {
        super();
        this.bytesDone = 0L;
        this.mode = 2;
        this.target = activity;
    }

    @Override
    public final void onProgress(long delta, long total) {
        switch (mode) {
            default:
                if (!TaskRunner.cancelled) {
                    bytesDone += delta;
                    ((Activity) target).runOnUiThread(new ErrorPoster(this, (byte)14));
                } else {
                    LongReducer.throwInterrupted();
                }
                return;
            // Modes 0 and 1 pass the caller's delta but replace its total with bytesDone, which is
            // fixed at construction and never changed in these modes; a null wrapped listener
            // drops the call.
            case 0:
                ProgressListener listener = (ProgressListener) target;
                if (listener != null) {
                    listener.onProgress(delta, bytesDone);
                }
                return;
            case 1:
                ProgressListener listener2 = (ProgressListener) target;
                if (listener2 != null) {
                    listener2.onProgress(delta, bytesDone);
                }
                return;
        }
    }

    public ByteProgressListener(ProgressListener listener,
            long initialBytes,
            byte typeCode) {
        this.mode = typeCode;
        this.target = listener;
        this.bytesDone = initialBytes;
    }
}
