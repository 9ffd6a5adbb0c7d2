/*
 * Runs one background job chosen by kind. Kind 0 rescans media from the given path, kind 1 checks
 * query permission for that path, and any other kind shows the path as a toast message.
 */
package libs;

public final class BackgroundTask5 implements Runnable {
	public final byte kind;
	public final String path;

	public BackgroundTask5(byte kind, String path) {
		this.kind = kind;
		this.path = path;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case (byte) 0:
				// An empty path makes the scan start from the external volume root instead.
				FileEntry7 fileEntry7 = !StringUtils2.isEmpty(this.path) ? AppUtils3.getFileEntry(this.path) : SdFileSystem.getFileEntry(VolumeRegistry.getExternalPath());
				AppLogger.debugFormat("HUB_ST", "REFRESH MEDIA STORE", this.path);
				FileUrlCheck.scan(fileEntry7, true, true, true);
				return;
			case (byte) 1:
				PackageHelper.checkQueryPermission(this.path);
				return;
			default:
				ToastUtils.showMessage(this.path);
				return;
		}
	}
}
