package libs;

import android.content.Intent;

import com.fenbemex.AppImpl;

/**
 * Hands a USB device intent that opened the browse screen to the USB storage watcher
 * (UsbStorageHelper.handleUsbIntent), which mounts the device and opens it. BrowseActivity names it
 * MessageHandler.
 */
public final class UsbIntentTask implements Runnable {
	public final Intent intent;

	public UsbIntentTask(Intent intent) {
		this.intent = intent;
	}

	@Override
	public final void run() {
		AppImpl.volumeRegistry.watcher.handleUsbIntent(intent);
	}
}
