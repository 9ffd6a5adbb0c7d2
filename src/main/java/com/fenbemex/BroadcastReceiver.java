package com.fenbemex;

import android.content.Context;
import android.content.Intent;

import libs.AppContext;
import libs.AppLogger;
import libs.DispatchTask;
import libs.InterruptibleThread;
import libs.PackageInstallerManager;
import libs.PackageUtils;
import libs.PermissionHelper;
import libs.ServerManager;
import libs.TaskRunnable;

/**
 * The app's receiver for its own server, task and install broadcasts, for the boot broadcast
 * (manifest) and for the system events registered in ActionRunnable2. Each broadcast is handed
 * to handle on the main handler.
 */
public final class BroadcastReceiver extends android.content.BroadcastReceiver {
	/** How many broadcasts handle has processed. */
	public static int state;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			AppContext.getHandler().post(new DispatchTask(this, action, intent));
		}
	}

	public static void handle(Intent intent, String action) {
		state++;
		try {
			if ("com.fenbemex.ACTION_SERVER".equalsIgnoreCase(action)) {
				ServerManager.handleServerIntent(intent);
			} else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
				// The servers whose "start on boot" is set in their settings page.
				ServerManager.autoStartServers(intent);
			} else if ("com.fenbemex.ACTION_TASK".equalsIgnoreCase(action)) {
				new InterruptibleThread(new TaskRunnable(intent, (byte) 0)).start();
			} else if ("com.fenbemex.ACTION_INSTALL".equalsIgnoreCase(action)) {
				PackageInstallerManager.getInstance().onInstallStatus(intent);
			} else if (action.startsWith("android.intent.action.PACKAGE_")) {
				// The app's package lists take the installed, changed or removed package.
				PackageUtils.updatePackageCache(intent.getData().getSchemeSpecificPart(), !"android.intent.action.PACKAGE_REMOVED".equalsIgnoreCase(action));
			} else if ("android.intent.action.HEADSET_PLUG".equalsIgnoreCase(action) || "android.media.AUDIO_BECOMING_NOISY".equalsIgnoreCase(action)) {
				PermissionHelper player = AppImpl.permissionHelper;
				if (player != null) {
					player.handleAudioEvent(intent, action);
				}
			}
		} catch (Throwable th) {
			AppLogger.errorTagged("Receiver", action + ": " + th);
		}
	}
}
