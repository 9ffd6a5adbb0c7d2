/*
 * Runs file operations for a root-backed file system, mostly returning FileEntry7 results built by
 * toFileEntry from MixBox$FileData. Most mutating calls follow the same order. If the path is
 * outside the listed mount points, java.io.File denies access and the Shizuku binder is alive,
 * they ask ShizukuManager first. If that step is skipped or gives no result, they use the matching
 * MixBox call. Failures are usually logged under the "ROOT" tag and reported as null or false.
 * listEntries and listPartitions feed candidate entries to a TypeProbe and return the first one it
 * accepts. cachedNode is state shared across fixPermissions calls.
 */
package libs;

import android.os.RemoteException;

import com.fenbemex.AppImpl;
import com.fenbemex.libs.MixBox;
import com.fenbemex.libs.MixBox$FileData;

import exceptions.NotExistsException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class RootFileProvider extends RootAccess {
	/**
	 * isOutsideMounts loops over a hard-coded count of 6, so entries added here are not checked
	 * unless that bound changes too.
	 */
	public static final String[] mountPaths = {"/", "/data", "/metadata", "/lost+found", "/mnt/media_rw", "/apex"};

	/**
	 * listPartitions probes each name as "/" + name through getNode, and these names come before
	 * skipDirNames.
	 */
	public final String[] partitionNames = {"oneplus", "op1", "odm", "oem", "sdcard", "sys", "apex", "system_ext", "second_stage_resources", "vendor_dlkm", "postinstall", "odm_dlkm", "data_mirror", "bin", "metadata"};
	/**
	 * listPartitions probes this second group of top-level names after partitionNames, through the
	 * cached skipDirArray.
	 */
	public final ArrayList skipDirNames = new ArrayList(Arrays.asList("bugreports", "etc", "mnt", "proc", "product", "storage", "system", "vendor"));
	/**
	 * Built lazily from skipDirNames on the first listPartitions call. Once set, later changes to
	 * the list are not seen.
	 */
	public String[] skipDirArray;
	/**
	 * Last reference entry looked up by fixPermissions, reused while its path equals the resolved
	 * path.
	 */
	public FileEntry7 cachedNode;

	/**
	 * Backslashes are escaped first so the backslashes added for $, double quote and backtick are
	 * not doubled. The result is meant for use inside double quotes, e.g. a$b becomes a\$b.
	 */
	public static String escapeShell(String arg) {
		return arg.replace("\\", "\\\\").replace("$", "\\$").replace("\"", "\\\"").replace("`", "\\`");
	}

	/**
	 * A null parentPath is treated as "/". Directories get size 0, and regular is the opposite of
	 * directory. In sandbox mode read and write flags are forced true; otherwise they are copied
	 * from the MixBox data.
	 */
	public static FileEntry7 toFileEntry(MixBox$FileData inst, String parentPath) {
		AbstractFileSystem local = EncryptionChecker.localRoot;
		String path = StringUtils2.joinPath(parentPath == null ? "/" : parentPath, inst.name);
		FileEntry7 entry = FileEntry7.create(path, "", local, inst.isdir);
		entry.regular = !entry.directory;
		entry.setScanned(true);
		if (!StringUtils2.isEmpty(inst.linkedTo)) {
			entry.linkTarget = inst.linkedTo;
		}
		entry.setModified(inst.timestamp);
		entry.accessTime = inst.atime;
		entry.changeTime = inst.ctime;
		entry.extra = null;
		entry.size = entry.directory ? 0 : inst.size;
		// Children of /storage/self/primary keep that path as alias. The entry for that exact path
		// instead gets the external volume path as its link target.
		if (parentPath != null && parentPath.startsWith("/storage/self/primary")) {
			entry.alias = "/storage/self/primary";
		} else if (entry.path.equals("/storage/self/primary")) {
			entry.linkTarget = VolumeRegistry.getExternalPath();
		}
		if (DeviceInfo.isSandbox()) {
			entry.readable = true;
			entry.writable = true;
		} else {
			boolean canRead = inst.read;
			boolean canWrite = inst.write;
			entry.readable = canRead;
			entry.writable = canWrite;
		}
		return FileUtils.wrapEntry(entry);
	}

	// False for the listed mount points and paths below them (other than "/" itself), except under /data/local/tmp
	public static boolean isOutsideMounts(String path) {
		for (int i = 0; i < 6; i++) {
			String mount = mountPaths[i];
			// "/" matches only itself, since its prefix check is skipped. For example, "/data/x"
			// gives false, "/sdcard/x" gives true, and a path VolumeRegistry puts under
			// /data/local/tmp passes the /data test.
			if (path.equals(mount) || (!mount.equals("/") && path.startsWith(mount.concat("/")) && !VolumeRegistry.isUnderPath(path, "/data/local/tmp"))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public final FileEntry7 copyNode(String src, String dst) {
		try {
			Thread currentThread = Thread.currentThread();
			// A null Shizuku result falls through to MixBox.cat. Both attempts pass a
			// ProgressCallback2 bound to the calling thread, differing only in the byte tag, 0
			// versus 1.
			if (isOutsideMounts(dst) && !new File(dst).canWrite() && ShizukuManager.isBinderAlive()) {
				FileEntry7 result = ShizukuManager.newProcessWithCallback(src, dst, new ProgressCallback2(currentThread, (byte) 0));
				if (result != null) return result;
			}
			MixBox$FileData inst = MixBox.cat(src, dst, false, new ProgressCallback2(currentThread, (byte) 1));
			File dstFile = new File(dst);
			// The returned entry's full path is rebuilt from dst's parent plus the name MixBox
			// reports.
			if (inst != null) return toFileEntry(inst, dstFile.getParent());
		} catch (Throwable t) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(t));
		}
		return null;
	}

	@Override
	public final FileEntry7 createDirectory(int mode, String path) {
		try {
			// Only the path is sent to ShizukuManager.execCommand. The mode is used only by the
			// MixBox.mkdir fallback.
			if (isOutsideMounts(path) && !new File(path).canWrite() && ShizukuManager.isBinderAlive()) {
				FileEntry7 result = ShizukuManager.execCommand(path);
				if (result != null) return result;
			}
			MixBox$FileData inst = MixBox.mkdir(path, mode, true);
			if (inst != null) return toFileEntry(inst, StringUtils2.getParentPath(path));
		} catch (Throwable t) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(t));
		}
		return null;
	}

	@Override
	public final FileEntry7 moveNode(String src, String dst) {
		// This Shizuku call sits outside the try block, so an exception from it reaches the caller
		// instead of being logged.
		if (isOutsideMounts(dst) && !new File(dst).canWrite() && ShizukuManager.isBinderAlive()) {
			FileEntry7 result = ShizukuManager.execSimple(src, dst);
			if (result != null) return result;
		}
		try {
			MixBox$FileData inst = MixBox.mv(src, dst, true);
			if (inst != null) return toFileEntry(inst, StringUtils2.getParentPath(dst));
		} catch (Throwable t) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(t));
		}
		return null;
	}

	@Override
	public final FileEntry7 listEntries(String path, TypeProbe probe) throws NotExistsException {
		// Returns before super.listEntries runs, so an empty path does no base-class work.
		if (StringUtils2.isEmpty(path)) return null;
		super.listEntries(path, probe);
		File file = new File(path);
		if (isOutsideMounts(path) && !file.canRead() && ShizukuManager.isBinderAlive()) {
			AtomicInteger counter = new AtomicInteger(0);
			FileEntry7 result = ShizukuManager.execBlocking(path, new QueryContext(probe, counter, (byte) 1), null);
			// The Shizuku result is used only when the counter shows at least one entry. Otherwise
			// listing continues with the local strategies below.
			if (counter.get() > 0) return result;
		}
		// /data is not listed directly. The probe is offered synthesized directories in order:
		// /data/data, /data/app, then /data/user and /data/local when user profiles are supported.
		if ("/data".equals(path)) {
			AbstractFileSystem local = EncryptionChecker.localRoot;
			FileEntry7 dataEntry = FileEntry7.create("/data/data", "", local, true);
			if (probe.isVpType(dataEntry)) return dataEntry;

			FileEntry7 appEntry = FileEntry7.create("/data/app", "", local, true);
			if (probe.isVpType(appEntry)) return appEntry;

			if (DeviceInfo.supportsUserProfiles()) {
				FileEntry7 userEntry = FileEntry7.create("/data/user", "", local, true);
				if (probe.isVpType(userEntry)) return userEntry;
			}
			if (DeviceInfo.supportsUserProfiles()) {
				FileEntry7 localEntry = FileEntry7.create("/data/local", "", local, true);
				if (probe.isVpType(localEntry)) return localEntry;
			}
		} else if ("/data/local".equals(path)) {
			AbstractFileSystem local = EncryptionChecker.localRoot;
			FileEntry7 tmpEntry = FileEntry7.create(path + "/tmp", "", local, true);
			if (probe.isVpType(tmpEntry)) return tmpEntry;
		} else if ("/data/data".equals(path)) {
			AbstractFileSystem local = EncryptionChecker.localRoot;
			FileEntry7 appEntry = FileEntry7.create(StringBuilders.joinBuilder(path, "/").append(AppUtils4.packageName()).toString(), "", local, true);
			if (probe.isVpType(appEntry)) return appEntry;
		} else {
			if (path.startsWith("/data/app")) {
				if ("/data/app".equals(path)) {
					// Each cached package path under /data/app/ is cut at its first component. For
					// example, /data/app/xyz/base.apk becomes /data/app/xyz. Null is returned if
					// the probe accepts none.
					for (FileEntry7 pkg : (Collection<FileEntry7>) PackageHelper.getCachedPackages("")) {
						if (pkg.path.startsWith("/data/app/")) {
							FileEntry7 appEntry = SdFileSystem.fromPath(pkg.getFullPath().substring(0, pkg.path.indexOf('/', path.length() + 1)));
							if (probe.isVpType(appEntry)) return appEntry;
						}
					}
					return null;
				}
				try {
					// "/data/app/" is 10 characters, so searching for '/' from index 11 ends
					// appBasePath after the first component. appPkgPath goes one component deeper,
					// e.g. /data/app/a/b/base.apk gives /data/app/a and /data/app/a/b. Any
					// exception is swallowed and listing continues.
					String appBasePath = PackageHelper.getCurrentAppPath().substring(0, PackageHelper.getCurrentAppPath().indexOf('/', 11));
					String appPkgPath = PackageHelper.getCurrentAppPath().substring(0, PackageHelper.getCurrentAppPath().indexOf('/', appBasePath.length() + 1));
					if (appBasePath.equals(path)) {
						FileEntry7 appEntry = SdFileSystem.fromPath(appPkgPath);
						if (probe.isVpType(appEntry)) return appEntry;
						return null;
					}
					if (appPkgPath.equals(path)) {
						FileEntry7 appEntry = SdFileSystem.fromPath(PackageHelper.getCurrentAppPath());
						if (probe.isVpType(appEntry)) return appEntry;
						return null;
					}
				} catch (Throwable t) {}
			}
			if (DeviceInfo.supportsUserProfiles()) {
				String userId = AppUtils4.versionName;
				if (userId == null) {
					// files dir looks like /data/user/<id>/<package>/files
					String filesDir = AppUtils4.appContext.getFilesDir().toString();
					// For "/data/user/0/pkg/files", index 11 is '0' and the next slash is at 12,
					// giving "0". The value is cached in AppUtils4.versionName for later calls.
					userId = filesDir.substring(11, filesDir.indexOf('/', 12));
					AppUtils4.versionName = userId;
				}
				// An id that fails to parse becomes -1, which disables both user-directory
				// shortcuts below.
				int userIdInt = AppUtils4.parseIntOr(-1, userId);
				if ("/data/user".equals(path)) {
					if (userIdInt >= 0) {
						AbstractFileSystem local = EncryptionChecker.localRoot;
						FileEntry7 userEntry = FileEntry7.create("/data/user/" + userIdInt, "", local, true);
						if (probe.isVpType(userEntry)) return userEntry;
						return null;
					}
				} else if (("/data/user/" + userIdInt).equals(path) && userIdInt >= 0) {
					AbstractFileSystem local = EncryptionChecker.localRoot;
					FileEntry7 appEntry = FileEntry7.create(StringBuilders.joinIntBuilder("/data/user/", userIdInt, "/").append(AppUtils4.packageName()).toString(), "", local, true);
					if (probe.isVpType(appEntry)) return appEntry;
					return null;
				}
			}
			// A readable root goes straight to listPartitions without calling MixBox.ls.
			if (file.canRead() && "/".equals(path)) {
				return listPartitions(probe);
			}
			Set scannedChildren = new HashSet();
			Thread currentThread = Thread.currentThread();
			AtomicReference<FileEntry7> found = new AtomicReference<>();
			boolean fallback = true;
			try {
				SearchFileFilter filter = new SearchFileFilter(currentThread, path, probe, (HashSet) scannedChildren, found);
				MixBox.ls(path, filter, false, false);
				// fallback is cleared only when ls returns without throwing. A non-null found
				// value is returned at once.
				fallback = false;
				if (found.get() != null) return found.get();
			} catch (Throwable t) {
				AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(t));
			}
			// Each known volume path below this one contributes its next path component as a
			// directory, skipping children already in scannedChildren. For example, path /storage
			// and folder /storage/emulated/0 give /storage/emulated. The set removes duplicates.
			List knownFolders = AppImpl.volumeRegistry.getPaths(false);
			Set fallbackChildren = new HashSet();
			String prefix = path.concat("/");
			Iterator it = knownFolders.iterator();
			while (it.hasNext()) {
				String folderPath = (String)it.next();
				if (folderPath.startsWith(prefix)) {
					int nextSlash = folderPath.indexOf('/', prefix.length());
					String child = nextSlash > 0 ? folderPath.substring(0, nextSlash) : folderPath;
					if (!scannedChildren.contains(child)) {
						fallbackChildren.add(child);
					}
				}
			}
			Iterator it2 = fallbackChildren.iterator();
			while (it2.hasNext()) {
				String childPath = (String)it2.next();
				FileEntry7 entry = FileEntry7.create(childPath, "", EncryptionChecker.localRoot, true);
				if (entry.getFullPath().equals("/storage/self/primary")) {
					entry.linkTarget = VolumeRegistry.getExternalPath();
				}
				if (probe.isVpType(entry)) return entry;
			}
			// Partitions are listed here only when ls threw for "/" and no known folder was
			// accepted.
			if (fallback && "/".equals(path)) {
				return listPartitions(probe);
			}
		}
		return null;
	}

	@Override
	public final FileEntry7 renameNode(String oldPath, String newPath) {
		// The Shizuku route is taken when the new path lacks read or write access. It renames
		// within oldPath's parent using only newPath's file name, while the MixBox fallback moves
		// to newPath as given.
		if (isOutsideMounts(newPath) && (!new File(newPath).canRead() || !new File(newPath).canWrite()) && ShizukuManager.isBinderAlive()) {
			String name = StringUtils2.getFileName(newPath, false, false);
			FileEntry7 result = ShizukuManager.execSimple(oldPath, StringUtils2.joinPath(StringUtils2.getParentPath(oldPath), name));
			if (result != null) return result;
		}
		try {
			MixBox$FileData inst = MixBox.mv(oldPath, newPath, false);
			if (inst != null) return toFileEntry(inst, StringUtils2.getParentPath(newPath));
		} catch (Throwable t) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(t));
		}
		return null;
	}

	/**
	 * Names getNode cannot resolve are skipped. Each resolved entry is marked loaded before the
	 * probe sees it. A synthesized /data comes last, and null means nothing was accepted.
	 */
	public final FileEntry7 listPartitions(TypeProbe probe) {
		int len = partitionNames.length;
		for (int i = 0; i < len; i++) {
			String name = partitionNames[i];
			FileEntry7 entry = getNode("/" + name);
			if (entry != null) {
				entry.setLoaded(true);
				if (probe.isVpType(entry)) return entry;
			}
		}
		String[] skipNames = skipDirArray;
		if (skipNames == null) {
			skipNames = (String[]) skipDirNames.toArray(new String[0]);
			skipDirArray = skipNames;
		}
		int skipLen = skipNames.length;
		for (int i = 0; i < skipLen; i++) {
			String name = skipNames[i];
			FileEntry7 entry = getNode("/" + name);
			if (entry != null) {
				entry.setLoaded(true);
				if (probe.isVpType(entry)) return entry;
			}
		}
		FileEntry7 dataEntry = FileEntry7.create("/data", "", EncryptionChecker.localRoot, true);
		dataEntry.setLoaded(true);
		if (probe.isVpType(dataEntry)) return dataEntry;
		return null;
	}

	@Override
	public final void fixPermissions(FileEntry7 entry) {
		// Entries without permission data are left unchanged.
		if (entry.permissions == null) return;
		String originalPath = entry.path;
		String resolvedPath = entry.getResolvedPath();
		int newMode = 644;
		// For app-data paths the reference node is looked up at the resolved path and reused from
		// cachedNode while the path matches. If there is no node or its owner id is -1, control
		// drops to the default 644 handling at the end.
		if (VolumeRegistry.isUnderPath(resolvedPath, "/data/data") || resolvedPath.startsWith("/data/user")) {
			FileEntry7 refEntry = this.cachedNode;
			if (refEntry == null || !refEntry.path.equals(resolvedPath)) {
				this.cachedNode = getNode(resolvedPath);
			}
			refEntry = this.cachedNode;
			if (refEntry != null) {
				Permissions refPerms = (Permissions) refEntry.permissions;
				if (refPerms != null && refPerms.getOwnerId() != -1) {
					boolean chownResult = chownFile(entry.path, false, refPerms.getOwnerId(), refPerms.getGroupId());
					Permissions currentPerms = (Permissions) entry.permissions;
					if (chmodFile(entry.path, RootAccess.parseMode(refPerms.flags), false)) {
						if (currentPerms != null) {
							// Keeps the type character of the current flags and takes the nine
							// permission characters from the reference. For example, "-rw-------"
							// with reference "drwxr-x--x" gives "-rwxr-x--x".
							String flags = currentPerms.flags.charAt(0) + refPerms.flags.substring(1);
							// Owner and group names are replaced only if chown succeeded, so a
							// failed chown keeps the current names.
							String owner = chownResult ? refPerms.getOwnerName() : currentPerms.getOwnerName();
							String group = chownResult ? refPerms.getGroupName() : currentPerms.getGroupName();
							entry.setPermissions(flags, owner, group);
						}
						return;
					}
					// chmod failed, so only the ownership change is recorded.
					if (chownResult && currentPerms != null) {
						entry.setPermissions(currentPerms.flags, refPerms.getOwnerName(), refPerms.getGroupName());
					}
					return;
				}
			}
		} else if (originalPath.startsWith("/system/product/priv-app/") || originalPath.startsWith("/system/priv-app/") || originalPath.startsWith("/system/system_ext/") || originalPath.startsWith("/system_ext/priv-app/") || (!entry.directory && "apk".equalsIgnoreCase(entry.extension))) {
			boolean chownResult = chownFile(entry.path, false, 0, 0);
			Permissions currentPerms = (Permissions) entry.permissions;
			newMode = entry.directory ? 755 : newMode;
			if (chmodFile(entry.path, newMode, false)) {
				if (currentPerms != null) {
					String ownerPart = "rw-r--r--";
					if (entry.directory) {
						ownerPart = "rwxr-xr-x";
					}
					String flags = currentPerms.flags.charAt(0) + ownerPart;
					String owner = chownResult ? "root" : currentPerms.getOwnerName();
					String group = chownResult ? "root" : currentPerms.getGroupName();
					entry.setPermissions(flags, owner, group);
				}
			} else if (chownResult && currentPerms != null) {
				entry.setPermissions(currentPerms.flags, "root", "root");
			}
			return;
		}
		String mode = entry.getPermissions();
		String existingMode = "-rw-r--r--";
		// chmod runs only when the current mode string differs from "-rw-r--r--", and the stored
		// flags change only if chmod reports success.
		if (!existingMode.equals(mode) && chmodFile(originalPath, 644, false)) {
			((Permissions) entry.permissions).flags = existingMode;
		}
	}

	@Override
	public final boolean setMode(int mode, String path) {
		return chmodFile(path, mode, false);
	}

	@Override
	public final boolean setModeString(String path, String mode) {
		// The symbolic mode string is turned into a number by RootAccess.parseMode before chmod.
		return chmodFile(path, RootAccess.parseMode(mode), false);
	}

	@Override
	public final FileEntry7 copyNode(FileEntry7 src, String newName) {
		try {
			if (isOutsideMounts(newName) && !new File(newName).canWrite() && ShizukuManager.isBinderAlive()) {
				String path = src.path;
				FileEntry7 parcelResult = null;
				if (ShizukuManager.ensureConnected()) {
					IUserService service = ShizukuManager.service;
					if (service != null) {
						ParcelState state = new ParcelState();
						try {
							// A RemoteException, thrown directly or as the cause, clears the
							// shared ShizukuManager.service. Other exceptions are swallowed and
							// leave it set, and the method then falls back to MixBox.cp.
							ParcelableRecord parcel = service.queryInfo(path, newName, state);
							if (parcel != null) {
								// The result path joins newName's parent with the title returned
								// in the parcel.
								parcelResult = ShizukuManager.toRemoteProcess(parcel, StringUtils2.joinPath(StringUtils2.getParentPath(newName), parcel.title));
							}
						} catch (Throwable t) {
							Throwable cause = t.getCause();
							if (t instanceof RemoteException || (cause instanceof RemoteException)) {
								ShizukuManager.service = null;
							}
						}
					}
				}
				if (parcelResult != null) {
					return parcelResult;
				}
			}
			// Directories are copied with the "r" option and files with none.
			MixBox$FileData result = MixBox.cp(src.getFullPath(), newName, src.directory ? "r" : "", 0, null);
			if (result != null) {
				return toFileEntry(result, StringUtils2.getParentPath(newName));
			}
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
		}
		return null;
	}

	@Override
	public final FileEntry7 createSymlink(String str, String str2) {
		try {
			// str is the path checked for write access and whose parent the result is built under.
			// MixBox.ln receives str2 first.
			if (isOutsideMounts(str) && !new File(str).canWrite() && ShizukuManager.isBinderAlive()) {
				FileEntry7 execEntry = ShizukuManager.execWithArgs(str, str2);
				if (execEntry != null) {
					return execEntry;
				}
			}
			MixBox$FileData ln = MixBox.ln(str2, str);
			if (ln != null) {
				return toFileEntry(ln, StringUtils2.getParentPath(str));
			}
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
		}
		return null;
	}

	@Override
	public final boolean deletePath(String str, boolean z, boolean z2) {
		try {
			// When the Shizuku route applies and hasPermission(str) is true, the method returns
			// true without calling MixBox.rm.
			if (isOutsideMounts(str) && !new File(str).canWrite() && ShizukuManager.isBinderAlive() && ShizukuManager.hasPermission(str)) {
				return true;
			}
			// Recursive removal needs z true and z2 false.
			boolean recursive = z && !z2;
			SettingsStore commonHelper = AppImpl.storage;
			AtomicBoolean atomicBoolean = commonHelper.renameBeforeDelete;
			// The "rename_before_delete" preference is read once and cached in renameBeforeDelete; later
			// preference changes are not seen while it is set.
			if (atomicBoolean == null) {
				boolean z3 = commonHelper.prefs.getBoolean("rename_before_delete", false);
				atomicBoolean = new AtomicBoolean(z3);
				commonHelper.renameBeforeDelete = atomicBoolean;
			}
			return MixBox.rm(str, recursive, false, atomicBoolean.get());
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
			return false;
		}
	}

	@Override
	public final void runScriptSafely(String str, StringBuilder sb, StringBuilder sb2) {
		try {
			// The command runs with a 6000 timeout value. Output goes to sb and any stack trace to
			// sb2, so the caller must check both.
			String execute = MixBox.execute(str, 6000);
			if (execute != null) {
				sb.append(execute);
			}
		} catch (Throwable th) {
			sb2.append(StringUtils.stackTraceOf(th));
		}
	}

	@Override
	public final boolean isAccessible(String str) {
		try {
			// When the Shizuku route applies and isPermissionGranted is true, the path counts as
			// accessible without asking MixBox.
			if (isOutsideMounts(str) && !new File(str).canRead() && ShizukuManager.isBinderAlive() && ShizukuManager.isPermissionGranted(str)) {
				return true;
			}
			return MixBox.exists(str);
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
			return false;
		}
	}

	@Override
	public final boolean deleteRecursive(String str) {
		try {
			if (isOutsideMounts(str) && !new File(str).canRead() && ShizukuManager.isBinderAlive() && ShizukuManager.hasPermission(str)) {
				return true;
			}
			// Always recursive, with the rename-before-delete flag passed as false.
			return MixBox.rm(str, true, false, false);
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
			return false;
		}
	}

	@Override
	public final FileEntry7 getNode(String str) {
		// Empty paths return null without calling MixBox.file.
		if (StringUtils2.isEmpty(str)) {
			return null;
		}
		try {
			MixBox$FileData leaf = MixBox.file(str);
			if (leaf != null) {
				return toFileEntry(leaf, StringUtils2.getParentPath(str));
			}
			return null;
		} catch (Throwable th) {
			AppLogger.errorTagged("ROOT", StringUtils.stackTraceOf(th));
			return null;
		}
	}

	@Override
	public final boolean installApk(FileEntry7 entry, ResultListener2 callback) {
		StringBuilder errorOut = new StringBuilder();
		boolean supportsSize = DeviceInfo.supportsSizeFlag();
		String cmd;
		// With the size flag, the APK is piped through cat into pm install with -S and its byte
		// count. Otherwise pm reads the quoted path directly.
		if (supportsSize) {
			Locale locale = Locale.US;
			cmd = "cat \"" + escapeShell(entry.path) + "\" | pm install -r -d -S " + entry.size;
		} else {
			cmd = "pm install -r -d \"" + escapeShell(entry.path) + "\"";
		}
		boolean success = true;
		try {
			MixBox.execute(cmd, 50000);
		} catch (Throwable t) {
			success = false;
			errorOut.append(StringUtils.stackTraceOf(t));
		}
		// Only the path-based form is retried, and only when the captured error text contains
		// "Unknown option: -d". The retry drops the -d option.
		if (!supportsSize && errorOut.toString().contains("Unknown option: -d")) {
			errorOut = new StringBuilder();
			String fallbackCmd = "pm install -r \"" + escapeShell(entry.path) + "\"";
			try {
				MixBox.execute(fallbackCmd, 50000);
				success = true;
			} catch (Throwable t) {
				success = false;
				errorOut.append(StringUtils.stackTraceOf(t));
			}
		}
		String output = errorOut.toString().toLowerCase(Locale.ROOT);
		// A failed run still counts as success if the lowercased error text starts with "pkg:" and
		// contains neither "error" nor "failure". The callback receives 1 for success and 2 for
		// failure.
		success = success || (output.startsWith("pkg:") && !output.contains("error") && !output.contains("failure"));
		if (callback != null) {
			callback.onResult(success ? 1 : 2, output, entry);
		}
		return success;
	}
}
