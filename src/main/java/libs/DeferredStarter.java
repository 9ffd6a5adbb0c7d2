/*
 * Mode 0 polls the owner's scanning flag every 100 ms on the running thread, then posts a mode 1
 * instance to the owner's handler; any other mode dismisses the owner.
 */
package libs;

public final class DeferredStarter implements Runnable {
	public final byte mode;
	public final ScannerDialog owner;

	public DeferredStarter(ScannerDialog owner, byte mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		byte mode = this.mode;
		ScannerDialog owner = this.owner;
		switch(mode) {
			case 0:
				while (owner.scanning) {
					try {
						Thread.sleep(100L);
					} catch (Throwable ignored) {}
				}
				owner.handler.post(new DeferredStarter(owner, (byte)1));
				break;
			default:
				owner.dismiss();
		}
	}
}
