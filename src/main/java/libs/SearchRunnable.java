package libs;

import com.fenbemex.activities.CodeEditorActivity;
import com.fenbemex.beta.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replace all of the code editor, run on its own thread: every match of the query in a copy of
 * the text is replaced, and the new text is put back on the UI thread in one edit.
 */
public final class SearchRunnable implements Runnable {
	public final CodeEditorActivity activity;
	public final CodeEditorView view;
	public final String query;
	public final String replacement;
	public final boolean matchCase;
	public final boolean regex;

	public SearchRunnable(CodeEditorActivity activity, CodeEditorView view, String query, String replacement, boolean matchCase, boolean regex) {
		this.activity = activity;
		this.view = view;
		this.query = query;
		this.replacement = replacement;
		this.matchCase = matchCase;
		this.regex = regex;
	}

	@Override
	public final void run() {
		try {
			final String text;
			synchronized (view.getText()) {
				text = view.getText().getString();
			}
			// The same flags as CodeEditorActivity.findMatch.
			Pattern pattern = Pattern.compile(query, !regex ? Pattern.LITERAL | Pattern.COMMENTS | (!matchCase ? Pattern.CASE_INSENSITIVE : 0) : !matchCase ? Pattern.CASE_INSENSITIVE : 0);
			Matcher matcher = pattern.matcher(text);
			final String result = matcher.replaceAll(regex ? replacement : Matcher.quoteReplacement(replacement));
			if (Thread.currentThread().isInterrupted() || result.equals(text)) {
				activity.runOnUiThread(() -> ToastUtils.showToast(activity, R.string.not_found, 0, false));
				return;
			}
			activity.runOnUiThread(() -> view.replaceRange(0, text.length(), result));
		} catch (Throwable th) {
			AppLogger.error("CodeEditorAct", StringUtils2.getStackTrace(th));
			activity.runOnUiThread(() -> ToastUtils.showToast(activity, R.string.failed, 0, false));
		}
	}
}
