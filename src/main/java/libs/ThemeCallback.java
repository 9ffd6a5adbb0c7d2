package libs;

import android.content.pm.PackageInfo;

import com.fenbemex.beta.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A job for TaskRunner. Kind 11 installs an addon package (.mia) opened from the browser: the
 * package name inside it picks the addon, and the file is copied to that addon's file, where the
 * addon loader and checkInstalled look for it.
 */
public final class ThemeCallback implements ResultListener {
	public final java.lang.Object first;
	public final java.lang.Object second;
	public final byte kind;

	public ThemeCallback(java.lang.Object first, java.lang.Object second, byte kind) {
		this.first = first;
		this.second = second;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		if (kind == 11) {
			installAddon((java.lang.String) first);
		}
	}

	/** A package that names no known addon, or a failed copy, shows the failure toast. */
	public static void installAddon(java.lang.String path) {
		InputStream in = null;
		OutputStream out = null;
		try {
			PackageInfo info = PackageUtils.getArchiveInfo(path, 0, "mia");
			Addon addon = info == null ? null : Addon.from(info.packageName);
			if (addon == null) {
				ToastUtils.show(R.string.failed);
				return;
			}
			addon.apkFile.getParentFile().mkdirs();
			in = new FileInputStream(path);
			out = new FileOutputStream(addon.apkFile);
			IoUtils.copy(in, out);
			// Cleared so the next check looks at the new file.
			addon.installed = null;
			ToastUtils.show(R.string.done);
		} catch (Throwable e) {
			AppLogger.errorTagged("ADDON", StringUtils2.describe(e));
			ToastUtils.show(R.string.failed);
		} finally {
			IoUtils.closeQuietly(in);
			IoUtils.closeQuietly(out);
		}
	}
}
