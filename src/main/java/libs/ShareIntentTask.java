package libs;

import android.app.Activity;
import android.content.Intent;

import com.fenbemex.beta.R;

/**
 * Run on its own thread by the font viewer's menu (ListClickHandler, kind 0): offers the share
 * intent to the apps that take it, through the system chooser.
 */
public final class ShareIntentTask implements Runnable {
	public final ListClickHandler handler;
	public final Intent intent;
	public final byte kind;

	public ShareIntentTask(ListClickHandler handler, Intent intent, byte kind) {
		this.handler = handler;
		this.intent = intent;
		this.kind = kind;
	}

	@Override
	public final void run() {
		Activity activity = (Activity) handler.dialog;
		ViewUtils.startIntent(activity, Intent.createChooser(intent, LocaleHelper.getString(R.string.share)), null);
	}
}
