/*
 * Decides for each listed entry whether it is kept, wrapping it with explorer.wrapEntry under
 * rootPath. Config-file names are wrapped as internal, not browsable or openable, and rejected;
 * other names go through the explorer's cipher with nameKey and nameFileId, and the inner action
 * gives the verdict. fileEntry7 keeps the entry wrapped by the latest call.
 */
package libs;

public final class GocryptListFilter extends TypeProbe {

	public final String nameKey;
	public final byte [] nameFileId;
	public final String rootPath;
	public final BaseAction inner;
	public final RemoteStorageRoot explorer;
	public boolean img;
	public boolean incomplete;
	public FileEntry7 fileEntry7;

	public GocryptListFilter(final RemoteStorageRoot explorer, final String key, final byte [] fileId, final String rootPath, final BaseAction delegate) {
		this.explorer = explorer;
		this.nameKey = key;
		this.nameFileId = fileId;
		this.rootPath = rootPath;
		this.inner = delegate;
	}

	@Override
	public final boolean isVpType(final FileEntry7 item) {
		try {
			img = GocryptFsExplorer.isConfigFile(item.name);
			incomplete = false;
			String name = item.getName();
			if (!this.img) {
				try {
					name = this.explorer.cipher.encryptFileName(name, this.nameKey, this.nameFileId);
				} catch (Throwable th) {
					// Only a name mismatch is tolerated: the raw name stays and the entry is
					// labelled corrupted; any other failure is logged by the outer catch and
					// rejects the entry.
					if (!StringUtils2.describeMessage(th).contains("Mismatch in file name")) {
						throw th;
					}

					incomplete = true;
				}
			}

			this.fileEntry7 = this.explorer.wrapEntry(item, StringUtils2.joinPath(this.rootPath, name));
			if (this.img) {
				this.fileEntry7.internal = true;
				this.fileEntry7.browsable = false;
				this.fileEntry7.openable = false;
				return false;
			} else {
				if (incomplete) {
					this.fileEntry7.addLabel("corrupted");
					this.fileEntry7.setTitle("*" + this.fileEntry7.name);
				}

				return this.inner.isNotWaitingCondition(this.fileEntry7);
			}
		} catch (Throwable th) {
			AppLogger.warnFormat("GocryptFsExplorer", "LIST", StringUtils2.toLogString(th));
			return false;
		}
	}
}
