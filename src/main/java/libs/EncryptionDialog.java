package libs;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;

/**
 * Sign-in for the storages whose provider refuses embedded web views (secure providers): Login
 * opens the engine's authorization page in the system browser. The account secret waits in
 * RenameKeys.pendingCookie until the provider calls the app back, where
 * BrowseActivity.resolveIntent hands the callback to LoginDialog.finishLogin.
 */
public final class EncryptionDialog extends BaseDialog {
	public final BaseHttp provider;
	public final LoginContext request;

	public EncryptionDialog(BrowseActivity activity, BaseHttp provider, LoginContext request) {
		super(activity, true, true);
		this.provider = provider;
		this.request = request;
		setContentView(ResourceIds.dialog_alert);
		setDefaultTitle(LocaleHelper.getString(R.string.login));
		android.widget.TextView message = (android.widget.TextView) findViewById(R.id.message);
		if (message != null) {
			message.setText(LocaleHelper.getString(R.string.login_in_browser));
		}
		okListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startLogin();
			}
		};
	}

	/** Gets the authorization page off the UI thread and opens it in the browser. */
	public final void startLogin() {
		dismiss();
		final Handler handler = AppUtils4.handler();
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = provider.readSecret();
					RenameKeys.pendingCookie = request.account;
					handler.post(new Runnable() {
						@Override
						public void run() {
							ViewUtils.startActivity(request.activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
						}
					});
				} catch (Throwable th) {
					AppLogger.errorFormat("LoginDialog", "URL", StringUtils2.stackTrace(th));
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(R.string.failed);
						}
					});
				}
			}
		}).start();
	}
}
