/*
 * Span that opens the text it covers as a URL and recolours itself from the highlighted flag. On
 * click it reads its own start and end in the view's text.
 */
package libs;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbemex.activities.TextEditorActivity;
import com.fenbemex.beta.R;

public final class HighlightSpan extends ClickableSpan {

		public final TextEditorActivity editor;
		public boolean highlighted;
		public final int normalColor;
		public final int highlightColor;
		public final int highlightBgColor;

		public HighlightSpan(TextEditorActivity activity, int normalColor, int highlightColor, int highlightBgColor) {
			editor = activity;
			this.normalColor = normalColor;
			this.highlightColor = highlightColor;
			this.highlightBgColor = highlightBgColor;
		}

		@Override
		public void onClick(View widget) {
			TextEditorActivity activity = editor;
			TextView textView = (TextView) widget;
			try {
				Spanned s = (Spanned) textView.getText();
				int start = s.getSpanStart(this);
				int end = s.getSpanEnd(this);
				// A detached span reports -1, so the click does nothing.
				if (start >= 0 && end > start) {
					String url = s.subSequence(start, end).toString();
					if (!url.contains("://")) {
						url = "http://" + url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, IoUtils.parseUri(url, false));
					ViewUtils.launch(activity, intent, null);
				}
			} catch (Throwable e) {
				AppLogger.logTagged("TextEditorAct", "CLICK_SPAN", StringUtils2.describeMessage(e));
				ToastUtils.showIn(activity, R.string.not_supported, 0, false);
			}
			// The redraw makes a changed highlighted flag show up.
			widget.postInvalidate();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(highlighted ? highlightColor : normalColor);
			// The background is transparent unless highlighted, and underline is turned off in
			// both cases.
			ds.bgColor = highlighted ? highlightBgColor : Color.TRANSPARENT;
			ds.setUnderlineText(false);
		}
	}
