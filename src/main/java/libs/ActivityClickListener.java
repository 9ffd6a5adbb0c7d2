/*
 * Click handler whose action depends on kind, so target must be the matching type. Kind 0 starts a
 * background save of a LocalizeActivity's translations, and kind 1 calls finishIf on that
 * activity. Any other kind installs a single FileEntry7 on a new thread. The flag fixed at
 * construction is passed to whichever call runs.
 */
package libs;

import com.fenbemex.activities.LocalizeActivity;

import java.util.LinkedHashSet;

public final class ActivityClickListener implements android.view.View.OnClickListener {
	public final byte kind;
	public final java.lang.Object target;
	public final boolean flag;

	public ActivityClickListener(java.lang.Object target, boolean flag, byte kind) {
		this.kind = kind;
		this.target = target;
		this.flag = flag;
	}

	@Override
	public final void onClick(android.view.View view) {
		byte kind = this.kind;
		boolean flag = this.flag;
		java.lang.Object target = this.target;
		switch (kind) {
			case 0:
				LocalizeActivity saveActivity = (LocalizeActivity) target;
				int width = LocalizeActivity.wideColumnWidth;
				// The thread is stored in saveThread before it starts, so the activity holds a
				// handle to the running save.
				saveActivity.saveThread = new InterruptibleThread(() -> saveActivity.saveTranslations(flag));
				saveActivity.saveThread.start();
				break;
			case 1:
				LocalizeActivity postActivity = (LocalizeActivity) target;
				int columnWidth = LocalizeActivity.wideColumnWidth;
				postActivity.finishIf(flag);
				break;
			default:
				FileEntry7 entry = (FileEntry7) target;
				LinkedHashSet entries = new LinkedHashSet();
				entries.add(entry);
				(new InterruptibleThread(() -> ThreadUtils.install(entries, flag, null, null))).start();
		}
	}
}
