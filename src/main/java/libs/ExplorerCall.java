package libs;

import com.fenbemex.ProgressListener;

import java.util.Properties;

/**
 * Runs one SmbFileSystem operation off the UI thread; params[0] selects it: 0 openInput,
 * 1 getEntry, 2 listEntries, 3 updateSpace (gives the cached space), 8 setModifiedTime,
 * 9 createFolder, 10 uploadFile.
 */
public final class ExplorerCall extends BackgroundTask2 {
	public final SmbFileSystem fileSystem;

	public ExplorerCall(SmbFileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	@Override
	public final Object doInBackground(Object... p) {
		try {
			switch ((Integer) p[0]) {
				case 0:
					return fileSystem.openInput((Integer) p[3], (Long) p[2], (FileEntry7) p[1]);
				case 1:
					return fileSystem.getEntry((String) p[1]);
				case 2:
					return fileSystem.listEntries((String) p[1], (TypeProbe) p[2]);
				case 3:
					fileSystem.updateSpace((String) p[1]);
					return fileSystem.cachedSpace;
				case 8:
					return fileSystem.setModifiedTime((FileEntry7) p[1], (Long) p[2], (Boolean) p[3], (Boolean) p[4]);
				case 9:
					return fileSystem.createFolder((String) p[1], (ProgressListener) p[2], (Integer) p[3]);
				case 10:
					return fileSystem.uploadFile((ContentSource) p[1], (Long) p[2], (String) p[3], (ProgressListener) p[4], (Properties) p[5], (Boolean) p[6]);
				default:
					return null;
			}
		} catch (Throwable error) {
			AppLogger.errorFormat("SMBExplorer", "CALL", StringUtils2.errorMessage(error));
			return null;
		}
	}
}
