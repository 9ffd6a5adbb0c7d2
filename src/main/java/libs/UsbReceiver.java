package libs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the USB attach, detach and permission broadcasts that UsbStorageHelper (kind 8)
 * registers for, and hands each intent to that helper.
 */
public final class UsbReceiver extends BroadcastReceiver {
	public final UsbStorageHelper helper;

	public UsbReceiver(UsbStorageHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		helper.handleUsbIntent(intent);
	}
}
