/*
 * WebChromeClient for a CodeWebView. It supplies a fallback video poster and mirrors page-load
 * progress on the owner's circle view as an arc and a percentage label.
 */
package libs;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenbemex.widgets.MiCircleView;

public final class ProgressWebChromeClient extends WebChromeClient {

    public final CodeWebView owner;

    public ProgressWebChromeClient(CodeWebView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {

        final Bitmap superBitmap = super.getDefaultVideoPoster();

        // Falls back to the decoded video file icon when the base class returns no poster.
        return superBitmap != null ? superBitmap :
                ThemeUtils.decodeResourceBitmap(IconRes.file_icon_video, null, false);
    }

    @Override
    public final void onProgressChanged(WebView webView, int progress) {

        CodeWebView owner = this.owner;

        MiCircleView circleView = owner.circleView;

        // Skips the update when the owner has no circle view.
        if (circleView != null) {
            // Maps progress 0–100 to degrees, e.g. 45 gives 162.
            float degrees = (float) Math.round(360.0F * progress / 100.0F);
            CircleState circleState = circleView.circleState;
            // A spinning indicator is stopped and its sweep reset before the progress arc is set.
            if (circleState.spinning) {
                circleState.sweepAngle = 0.0F;
                circleState.spinning = false;
            }
            circleState.sweepAngle = degrees;
            circleView.invalidate();
            owner.circleView.setText(progress + "%");
            owner.circleView.invalidate();
        }
    }
}
