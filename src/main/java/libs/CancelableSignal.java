/*
 * Keeps a cancel flag and, on Jelly Bean or later, a platform CancellationSignal that is created
 * on first request and follows the flag. cancel sets the flag once under the lock, cancels the
 * platform signal outside the lock, then wakes threads waiting on this object. getSignal cancels a
 * newly created signal at once if cancel already ran.
 */
package libs;

import android.os.CancellationSignal;

public final class CancelableSignal {
	public java.lang.Object signal;

	public boolean fully;

	public final void cancel() {
		java.lang.Object signal;
		synchronized (this) {
			if (fully) {
				return;
			}
			fully = true;
			signal = this.signal;
		}

		try {
			if (signal != null && DeviceInfo.isJellyBeanOrLater()) {
				((CancellationSignal) signal).cancel();
			}
		} finally {
			synchronized (this) {
				notifyAll();
			}
		}
	}

	public final boolean isCancelled() {
		synchronized (this) {
			return fully;
		}
	}

	public final java.lang.Object getSignal() {
		CancellationSignal cancellationSignal = null;
		if (DeviceInfo.isJellyBeanOrLater()) {
			synchronized (this) {
				if (this.signal == null) {
					cancellationSignal = new CancellationSignal();
					this.signal = cancellationSignal;
					if (fully) {
						cancellationSignal.cancel();
					}
				}
				return this.signal;
			}
		} else {
			// Before Jelly Bean no platform signal exists, so this is always null.
			return cancellationSignal;
		}
	}
}
