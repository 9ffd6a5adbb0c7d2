package libs;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a dialog's text, drawn in the theme's link colour; a click opens its URL from the
 * dialog's context.
 */
public final class ColoredLinkSpan extends ClickableSpan {
    public final BaseDialog dialog;
    public final int color;
    public final URLSpan span;

    public ColoredLinkSpan(BaseDialog dialog, int color, URLSpan span) {
        this.dialog = dialog;
        this.color = color;
        this.span = span;
    }

    @Override
    public final void onClick(View widget) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(span.getURL()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.getContext().startActivity(intent);
        } catch (Throwable th) {
            AppLogger.errorThrowable("LINK", th);
        }
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(true);
    }
}
