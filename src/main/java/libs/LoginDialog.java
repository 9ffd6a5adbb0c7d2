package libs;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCircleView;

/**
 * A cloud storage's sign-in page in a web view. The page comes from the engine (its readSecret
 * gives the authorization URL); LoginWebViewClient reports every page URL to onPageUrl, and the
 * first one the engine takes for its callback (hasFile) ends the dialog and goes to finishLogin,
 * which trades it for the tokens and opens the storage.
 */
public final class LoginDialog extends BaseDialog {
	public final Handler handler = AppUtils4.handler();
	public final BaseHttp provider;
	public final LoginContext request;
	public final String callbackUrl;
	public final WebView webView;
	public final MiCircleView progressBar;
	public boolean finished;

	public LoginDialog(BrowseActivity activity, BaseHttp provider, LoginContext request) {
		super(activity, true, false);
		this.provider = provider;
		this.request = request;
		this.callbackUrl = provider.getCallbackUrl();
		setContentView(ResourceIds.dialog_alert);
		setDefaultTitle(LocaleHelper.getString(R.string.login));
		View message = findViewById(R.id.message);
		if (message != null) {
			message.setVisibility(View.GONE);
		}

		FrameLayout frame = new FrameLayout(activity);
		webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new LoginWebViewClient(this));
		frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
		progressBar = new MiCircleView(activity);
		frame.addView(progressBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		addToContainer(frame, new LinearLayout.LayoutParams(-1, DisplayUtils.getDisplaySize().y * 2 / 3));
	}

	@Override
	public void show() {
		super.show();
		progressBar.show();
		// The authorization URL may need a request to the server (a request token), so it is
		// made off the UI thread.
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				try {
					final String url = provider.readSecret();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (isShowing()) {
								loadUrl(url);
							}
						}
					});
				} catch (Throwable th) {
					AppLogger.errorFormat("LoginDialog", "URL", StringUtils2.stackTrace(th));
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtils.show(R.string.failed);
							dismiss();
						}
					});
				}
			}
		}).start();
	}

	public final void loadUrl(String url) {
		AppLogger.infoTagged("LoginDialog", "Load url > " + url);
		webView.loadUrl(url);
	}

	/** A page was reached: the engine's callback URL ends the dialog and finishes the login. */
	public final void onPageUrl(String url) {
		if (finished || !provider.hasFile(url)) {
			return;
		}
		finished = true;
		webView.stopLoading();
		dismiss();
		finishLogin(provider, request, handler, url, null, null);
	}

	/**
	 * Trades the callback URL (or, when user is given, the user name and password) for the
	 * engine's credentials off the UI thread, keeps them under the request's key, and opens that
	 * storage on the browse screen; a failure is logged and shown.
	 */
	public static void finishLogin(final BaseHttp engine, final LoginContext request, final Handler handler,
			final String callbackUrl, final String user, final String password) {
		new InterruptibleThread(new Runnable() {
			@Override
			public void run() {
				try {
					Credentials credentials = user != null
							? engine.createCredentials(user, password)
							: engine.createCredentials(callbackUrl, request.account);
					engine.login(request.key, credentials.token, credentials.secret, credentials.extra);
					AppLogger.infoTagged("LoginDialog", "Logged in > " + request.key);
					handler.post(new Runnable() {
						@Override
						public void run() {
							BrowseActivity activity = request.activity;
							if (activity != null && !activity.isFinishing() && activity.drawer != null) {
								activity.drawer.openPathOrNew(request.key);
							}
						}
					});
				} catch (Throwable th) {
					AppLogger.errorFormat("LoginDialog", "LOGIN", StringUtils2.stackTrace(th));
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
