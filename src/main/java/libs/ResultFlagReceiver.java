package libs;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public final class ResultFlagReceiver extends ResultReceiver {

    public final EditorView innerView;

    public ResultFlagReceiver(EditorView editorView, Handler handler) {
        super(handler);
        this.innerView = editorView;
    }

    @Override
    public final void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only result code 2 (RESULT_SHOWN) sets the editor's softInputShown flag. Every other code changes nothing beyond
        // the superclass handling.
        if (resultCode == 2) {
            this.innerView.softInputShown = true;
        }
    }
}
