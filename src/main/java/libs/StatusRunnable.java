package libs;

/**
 * Posted to the UI thread to show a short status message; kind 2 shows the string textId as a
 * toast (TaskDispatcher2's "saving" while an edited file is written back).
 */
public final class StatusRunnable implements Runnable {
	public final byte kind;
	public final int textId;

	public StatusRunnable(byte kind, int textId) {
		this.kind = kind;
		this.textId = textId;
	}

	@Override
	public void run() {
		ToastUtils.show(LocaleHelper.getString(textId));
	}
}
