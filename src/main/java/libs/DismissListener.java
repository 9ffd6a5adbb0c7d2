package libs;

import android.content.DialogInterface;

import com.fenbemex.activities.CodeEditorActivity;

/**
 * Clean-up when a dialog closes, picked by kind: 0 interrupts the worker thread given as target
 * (none when there is no target), 1 stops a running execute command, 2 interrupts the hash
 * threads of a HashDialog, 3 interrupts the loader threads of an InfoDialog, 4 gives the focus
 * back to the code editor. A kind without a target has nothing to release.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
	public final byte kind;
	public final Object target;
	public final CodeEditorView editor;

	public DismissListener(byte kind) {
		this(null, kind);
	}

	public DismissListener(Object target, byte kind) {
		this.kind = kind;
		this.target = target;
		this.editor = null;
	}

	public DismissListener(CodeEditorActivity activity, CodeEditorView editor) {
		this.kind = 4;
		this.target = activity;
		this.editor = editor;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		switch (kind) {
			case 0:
				if (target instanceof Thread) {
					((Thread) target).interrupt();
				}
				break;
			case 1:
				// The action bar's execute dialog: a command still running is stopped.
				interrupt(ThreadUtils.executeThread);
				break;
			case 2:
				if (target instanceof HashDialog) {
					((HashDialog) target).hashThreadGroup.interrupt();
				}
				break;
			case 3:
				if (target instanceof InfoDialog) {
					InfoDialog info = (InfoDialog) target;
					interrupt(info.sizeThread);
					interrupt(info.metaThread);
					interrupt(info.unusedThread);
				}
				break;
			case 4:
				if (editor != null) {
					editor.requestFocus();
				}
				break;
		}
	}

	private static void interrupt(Thread thread) {
		if (thread != null && !thread.isInterrupted()) {
			thread.interrupt();
		}
	}
}
