/*
 * Handles install results that the platform PackageInstaller sends back as intents. It reads the
 * status (-2 when missing) and the session id (-1 when missing). Pending user action and success
 * are passed to PackageInstallerManager.onInstallerResult. Every other status becomes a message
 * that is logged, prefixed with the package name when present, and sent to sendInstallResult. The
 * method always returns -1.
 */
package com.fenbemex.services;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import libs.AppLogger;
import libs.LocaleHelper;
import libs.ManagedService;
import libs.PackageHelper;
import libs.PackageInstallerManager;
import com.fenbemex.beta.R;

public class InstallerService extends ManagedService {
	@Override
	public final int getStartMode(Intent intent) {
		String message;
		String packageName;

		int sessionId;
		int status = intent.getIntExtra("android.content.pm.extra.STATUS", -2);
		sessionId = intent.getIntExtra("android.content.pm.extra.SESSION_ID", -1);

		switch (status) {
			case PackageInstaller.STATUS_PENDING_USER_ACTION:
				AppLogger.debugTagged("Installer", "PENDING_USER_ACTION");
				PackageInstallerManager.onInstallerResult(this, intent, status, sessionId);
				break;
			case PackageInstaller.STATUS_SUCCESS:
				AppLogger.debugTagged("Installer", "SUCCESS");
				PackageInstallerManager.onInstallerResult(this, intent, status, sessionId);
				break;
			default:
				// Statuses not listed here, such as plain STATUS_FAILURE or the missing-status
				// default of -2, fall through to the localized unknown text.
				switch (status) {
					case PackageInstaller.STATUS_FAILURE_INVALID:
						message = "One or more of the APKs was invalid!";
						break;
					case PackageInstaller.STATUS_FAILURE_CONFLICT:
						message = "It conflicts with another package already installed!";
						break;
					case PackageInstaller.STATUS_FAILURE_STORAGE:
						message = "Storage issues!";
						break;
					case PackageInstaller.STATUS_FAILURE_BLOCKED:
						// Names the package that blocked the install; the label stays empty when
						// the extra is missing or no label is found, which gives "It is blocked >
						// ".
						String otherPackageName = intent.getStringExtra("android.content.pm.extra.OTHER_PACKAGE_NAME");
						String label = "";
						if (otherPackageName != null) {
							otherPackageName = PackageHelper.getPackageLabel(otherPackageName);
							if (otherPackageName != null) {
								label = otherPackageName;
							}
						}
						message = "It is blocked > " + label;
						break;
					case PackageInstaller.STATUS_FAILURE_ABORTED:
						message = LocaleHelper.getString(R.string.operation_aborted);
						break;
					case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
						message = LocaleHelper.getString(R.string.not_supported);
						break;
					default:
						message = LocaleHelper.getString(R.string.unknown);
						break;
				}

				packageName = intent.getStringExtra("android.content.pm.extra.PACKAGE_NAME");
				String fmt = "FAILED";
				StringBuilder sb = new StringBuilder();
				// For example, package name p with a conflict status logs "p > It conflicts with
				// another package already installed!". Without a package name, only the message is
				// logged.
				String prefix = packageName != null ? packageName + " > " : "";
				sb.append(prefix);
				sb.append(message);
				String fullMsg = sb.toString();
				AppLogger.debugFormat("Installer", fmt, fullMsg);
				// The result receives the bare message, without the package prefix.
				PackageInstallerManager.sendInstallResult(message, sessionId, packageName);
				break;
		}
		return -1;
	}
}
