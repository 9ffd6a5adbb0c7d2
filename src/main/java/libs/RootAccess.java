/*
 * Base for privileged file and system operations, with one shared instance chosen lazily. That
 * instance is a RootShell when root is allowed in settings and the shell has a non-null shell
 * field, and a RootFileProvider otherwise. The concrete methods here run chown, chmod, du, touch,
 * chcon and shell commands through MixBox, log any Throwable under the ROOT tag and report failure
 * as false or 0. Capability checks such as isRooted default to false for subclasses to override.
 * The class also converts between symbolic modes and modes written as decimal digits, maps uids to
 * names through a cached map, and prepares log dumps when the app's log paths are listed.
 */
package libs;

import static libs.StringUtils2.isEmpty;

import android.content.pm.ApplicationInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.BaseActivity;
import com.fenbemex.activities.BrowseActivity;
import com.fenbemex.libs.MixBox;

import exceptions.NotExistsException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public abstract class RootAccess {

    /**
     * Copied from AppUtils4.defaultCharset once, when the class loads.
     */
    public static final Charset CHARSET = AppUtils4.defaultCharset;

    /**
     * Volatile, so the unsynchronized read in getInstance sees an instance that resolveInstance
     * has fully published.
     */
    public static volatile RootAccess instance;

    /**
     * Built on the first getIdMap call and reused after that; setting it to null forces a rebuild.
     */
    public LinkedHashMap uidCache = null;

    /**
     * Filled in by listEntries, on first use, with the app's log directory path.
     */
    public String rootDir;

    /**
     * dataDir/logs, where the dumped logs go; listEntries creates it when it is missing.
     */
    public String logsDir;

    /**
     * resolveInstance treats a null value here as root being unavailable and falls back to
     * RootFileProvider.
     */
    public String shell;

    /**
     * rootDir + "/syslogs", the entry that gets linked to logsDir.
     */
    public String syslogsPath;

    /**
     * Time of the last dump in milliseconds. It starts at 0, so the first qualifying listing
     * always dumps.
     */
    public long lastDumpTime;

    static {
        new HashMap<>();
    }

    /**
     * Synchronized, so concurrent calls do not interleave. Each call builds a new provider and
     * replaces instance, and promptRootCheck runs every time, even after a fallback.
     */
    public static synchronized RootAccess resolveInstance() {
        RootAccess provider;
        if (AppImpl.storage.isAllowRoot()) {
            provider = new RootShell();
        } else {
            AppLogger.infoTagged("ROOT", "Root access is disabled in settings.");
            provider = null;
        }
        // A RootShell whose shell is still null is dropped in favour of RootFileProvider.
        if (provider != null && provider.shell != null) {
            instance = provider;
        } else {
            instance = new RootFileProvider();
        }
        promptRootCheck();
        return instance;
    }

    public static void promptRootCheck() {
        // Returns at once when the custom key CHECK_ROOT_REM holds "1"; an unset key reads as "0".
        if ("1".equals(AppImpl.storage.getCustomKey("CHECK_ROOT_REM", "0"))) {
            return;
        }
        BaseActivity activity = AppUtils4.mainActivity;
        if (!(activity instanceof BrowseActivity)) {
            return;
        }
        // Tablets check isDestroyed and other devices check isFinishing; in either case a dying
        // activity gets nothing posted.
        if (DeviceInfo.isTablet() ? activity.isDestroyed() : activity.isFinishing()) {
            return;
        }
        // Runs BrowseActionRunnable on the main thread after 300 ms.
        AppUtils4.newMainHandler().postDelayed(new BrowseActionRunnable((BrowseActivity) activity, (byte) 0), 300L);
    }

    /**
     * Reads the volatile field once into a local, so the null check and the return use the same
     * value. Only a null instance triggers resolveInstance.
     */
    public static RootAccess getInstance() {
        RootAccess current = instance;
        return current == null ? resolveInstance() : current;
    }

    public abstract FileEntry7 renameNode(String path, String name);

    public abstract boolean deleteRecursive(String path);

    public abstract boolean deletePath(String path, boolean recursive, boolean quiet);

    public abstract boolean setMode(int mode, String path);

    public abstract boolean installApk(FileEntry7 node, ResultListener2 listener);

    /**
     * Both ids are required: an empty path, or -1 for either id, returns false before MixBox is
     * called. Success means MixBox.chown returned non-null.
     */
    public boolean chownFile(String path, boolean recursive, int uid, int gid) {
        if (!isEmpty(path) && uid != -1 && gid != -1) {
            try {
                return MixBox.chown(path, recursive, uid, gid) != null ;
            } catch (Throwable error) {
                AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
            }
        }
        return false;
    }

    public abstract boolean setModeString(String mode, String path);

    public abstract FileEntry7 moveNode(String path, String name);

    public abstract FileEntry7 copyNode(FileEntry7 source, String dest);

    public abstract FileEntry7 createSymlink(String source, String linkPath);

    public abstract void runScriptSafely(String script, StringBuilder out, StringBuilder err);

    public abstract FileEntry7 getNode(String path);

    public abstract void fixPermissions(FileEntry7 node);

    public abstract FileEntry7 copyNode(String path, String args);

    public abstract boolean isAccessible(String path);

    public abstract FileEntry7 createDirectory(int flags, String path);

    // -------------------------------------------------------------------------

    public boolean chownGroup(String path, int gid, boolean recursive) {
        // Passes -1 as the uid, the value that chownFile rejects. An empty path or a gid of -1
        // returns false first.
        if (isEmpty(path)) {
            return false;
        } else if (gid == -1) {
            return false;
        }
        try {
            return MixBox.chown(path, recursive, -1, gid) != null ;
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
        }
        return false;
    }

    // ---- Filesystem operations ----

    public boolean chmodFile(String path, int modeVal, boolean recursive) {
        // Negative modes return false. Unlike the chown methods, this one does not check the path
        // for emptiness.
        if (modeVal < 0) {
            return false;
        }
        try {
            return MixBox.chmod(path, recursive, modeVal) != null ;
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
        }
        return false;
    }

    public long getDiskUsage(String path) {
        try {
            // A failure returns 0, the same value as a path that uses no space.
            return MixBox.du(path, true);
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
            return 0;
        }
    }

    public boolean execute(String cmd) {
        try {
            // The output is discarded, so true means only that MixBox.execute threw nothing.
            MixBox.execute(cmd, 6000);
            return true;
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
            return false;
        }
    }

    public boolean chownUser(String path, int uid, boolean recursive) {
        if (isEmpty(path)) {
            return false;
        }
        // Mirror of chownGroup, with -1 passed as the gid instead.
        if (uid == -1) {
            return false;
        }
        try {
            return MixBox.chown(path, recursive, uid, -1) != null ;
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", StringUtils.stackTraceString(error));
        }
        return false;
    }

    public boolean isRooted() {
        // Like the other capability methods below, this defaults to false for back ends that lack
        // the feature.
        return false;
    }

    public boolean isSymlinkSupported() {
        return false;
    }

    public boolean isCopySupported(String mode, String source, boolean verifyPrivileges) {
        return false;
    }

    public boolean runOperation(RootOperation operation, boolean first, boolean second) {
        return false;
    }

    /** Whether the root helper is still starting. */
    public boolean isBusy() {
        return false;
    }

    /** Mounts a partition read-write (write) or read-only; toggleOnly flips the current state. */
    public boolean setMountState(MountEntry info, boolean write, boolean toggleOnly) {
        return false;
    }

    /** Undoes every remount made by this access. */
    public void unmountAll() {
    }

    /**
     * Always returns null: the method works only through side effects, and any Throwable is
     * swallowed. Paths outside rootDir, the app's log directory, do nothing.
     */
    public FileEntry7 listEntries(String path, TypeProbe logFile) throws NotExistsException {
        try {
            if (!isEmpty(path)) {
                if (isEmpty(rootDir)) {
                      // Kept after the first time it is set, so later calls skip resolveLogDir.
                      rootDir = AppLogger.resolveLogDir(false).getPath();
                }
                if (path.startsWith(rootDir)) {
                    if (logsDir == null) {
                        logsDir = StringUtils2.joinPath(AppUtils4.appContext.getApplicationInfo().dataDir, "logs");
                    }
                    if (!new File(logsDir).exists()) {
                        try {
                            // A failed mkdir is ignored.
                            MixBox.mkdir(logsDir, -1, true);
                        } catch (Exception ignored) {
                        }
                    }
                    if (this.syslogsPath == null) {
                        this.syslogsPath = rootDir + "/syslogs";
                    }
                    // Listing the resolved alias of syslogs creates the link from syslogs to
                    // logsDir when the link is missing. This branch and the dump branch below
                    // never both run on one call.
                    if (path.equals(ItemUtils.resolveAlias(this.syslogsPath))) {
                        if (!new File(this.syslogsPath).exists()) {
                            MixBox.ln(logsDir, this.syslogsPath);
                        }
                    } else if (path.equals(this.syslogsPath) || path.equals(this.syslogsPath.replace("/data/user/0/", "/data/data/"))) {
                        String logs3 = StringUtils2.joinPath(logsDir, "dmesg.txt");
                        String logs4 = StringUtils2.joinPath(logsDir, "logcat.txt");
                        String logs5 = StringUtils2.joinPath(logsDir, "dropbox.txt");
                        // Limits dumps to one per 5000 ms: a listing 3 s after a dump finds the
                        // files from the earlier dump.
                        if (java.lang.System.currentTimeMillis() - this.lastDumpTime >= 5000) {
                            this.lastDumpTime = java.lang.System.currentTimeMillis();
                            // The Shizuku route dumps only logcat and dropbox; dmesg.txt is
                            // written only on the MixBox route.
                            if (ShizukuManager.isBinderAlive()) {
                                ShizukuManager.ensureConnected();
                                TypedHelper.runCommandOk("logcat -d > " + logs4, null, null);
                                ShizukuManager.ensureConnected();
                                TypedHelper.runCommandOk("dumpsys dropbox --print > " + logs5, null, null);
                            } else {
                                execute("dmesg > " + logs3);
                                execute("logcat -d > " + logs4);
                                execute("dumpsys dropbox --print > " + logs5);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Synchronized, so two first calls don't both build the map. Later calls return the cached
     * map, so apps installed afterwards are not added.
     */
    public final synchronized LinkedHashMap getIdMap() {
        if (this.uidCache != null) {
            return this.uidCache;
        }
        LinkedHashMap fixedMap = new LinkedHashMap();
        // ids and names are parallel arrays of 34 entries each: index i pairs ids[i] with
        // names[i], so editing one array means editing the other. Map order follows the arrays, so
        // 1028 sdcard_r comes before 1015 sdcard_rw.
        Integer[] ids = new Integer[]{0, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1028, 1015, 1016, 1017, 1023, 2000, 2001, 2002, 3001, 3002, 3003, 3004, 3005, 3006, 3009, 9997, 9998, 9999};
        String[] names = new String[]{"root", "system", "radio", "bluetooth", "graphics", "input", "audio", "camera", "log", "compass", "mount", "wifi", "adb", "install", "media", "dhcp", "sdcard_r", "sdcard_rw", "vpn", "keystore", "media_rw", "shell", "cache", "diag", "net_bt_admin", "net_bt", "inet", "net_raw", "net_admin", "net_bw_stats", "qcom_diag", "everybody", "misc", "nobody"};
        for (int i = 0; i < ids.length; i++) {
            fixedMap.put(ids[i], new ListEntry(ids[i], null, names[i], "" + ids[i]));
        }
        for (ApplicationInfo entry : (Collection<ApplicationInfo>) PackageHelper.getApplicationInfoMap().values()) {
            // Only uids from 10000 up are added, so an app can never replace a fixed entry. Apps
            // that share a uid leave only the last one seen.
            if (entry.uid >= 10000) {
                fixedMap.put(entry.uid, new ListEntry(entry.uid, null, null, "" + entry.uid, new Object[]{entry}));
            }
        }
        this.uidCache = fixedMap;
        return this.uidCache;
    }

    public int getUid(String name) {
        if (!isEmpty(name)) {
            // A "u0_a" prefix is removed and 10000 is added to the parsed number, so "u0_a57"
            // gives 10057. Plain digits such as "1000" are returned as parsed.
            boolean u0 = name.startsWith("u0_a");
            if (u0) {
                name = name.replace("u0_a", "");
            }
            if (TextUtils.isDigitsOnly(name)) {
                return AppUtils4.parseIntOr(-1, name) + (u0 ? 10000 : 0);
            }
            // Otherwise scans the map in insertion order for the first entry whose label equals
            // the name, either whole or cut to its first 8 characters. The result is -1 when
            // nothing matches or the name is empty.
            Iterator it = getIdMap().values().iterator();
            while (it.hasNext()) {
                ListEntry fsUser = (ListEntry) it.next();
                String uid = StringUtils.formatEntry(fsUser, new StringBuilder(), "");
                if (uid.equals(name) || uid.substring(0, Math.min(uid.length(), 8)).equals(name)) {
                    return fsUser.itemId;
                }
            }
        }
        return -1;
    }

    public final String getUidName(int uid) {
        // Both -1 and a uid missing from the map give "unknown".
        if (uid != -1) {
            ListEntry fsUser = (ListEntry) getIdMap().get(uid);
            if (fsUser != null) {
                return StringUtils.formatEntry(fsUser, new StringBuilder(), "");
            }
        }
        return "unknown";
    }

    // Mode digits are kept in decimal form, e.g. rwxr-xr-x -> 755.
    public static int parseMode(String mode) {
        // A 10-character string such as drwxr-xr-x loses its leading type character. An empty mode
        // becomes rwxrwxrwx, which gives 777.
        if (mode != null && mode.length() == 10) {
            mode = mode.substring(1);
        }
        if (isEmpty(mode)) {
            mode = "rwxrwxrwx";
        }
        if (mode.length() != 9) {
            // Other lengths accept only 3 or 4 octal digits, read as a decimal int: "0755" gives
            // 755 and "4755" gives 4755. Anything else gives 0.
            return mode.matches("[0-7]{3,4}") ? Integer.parseInt(mode) : 0;
        } else {
            char[] chars = mode.toCharArray();
            // Any character other than '-' sets a bit, except that an upper-case S or T in an
            // execute slot sets only the special bit. For example, rwsr-xr-x gives
            // 400+200+100+40+10+4+1 = 755, and the s adds 4000 for 4755.
            int i = chars[0] != '-' ? 400 : 0;
            i = i + (chars[1] != '-' ? 200 : 0);
            i = i + ((chars[2] == '-' || chars[2] == 'S') ? 0 : 100);
            i = i + (chars[3] != '-' ? 40 : 0);
            i = i + (chars[4] != '-' ? 20 : 0);
            i = i + ((chars[5] == '-' || chars[5] == 'S') ? 0 : 10);
            i = i + (chars[6] != '-' ? 4 : 0);
            i = i + (chars[7] != '-' ? 2 : 0);
            i = i + ((chars[8] == '-' || chars[8] == 'T') ? 0 : 1);
            if (chars[2] == 's' || chars[2] == 'S') {
                i = i + 4000;
            }
            if (chars[5] == 's' || chars[5] == 'S') {
                i = i + 2000;
            }
            if (chars[8] == 't' || chars[8] == 'T') {
                i = i + 1000;
            }
            return i;
        }
    }

    /**
     * Inverse of parseMode: it peels place values off from the top, so the input must use the same
     * decimal-digit form. For 4755, removing 4000, 400, 200 and 100 leaves 55 and gives rws, then
     * r-x twice, for rwsr-xr-x. An octal literal such as 0755, which is 493 in decimal, gives
     * other letters.
     */
    public static String formatMode(int mode) {
        char[] permissions = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-'};
        boolean s2 = mode >= 4000;
        mode -= s2 ? 4000 : 0;
        boolean s1 = mode >= 2000;
        mode -= s1 ? 2000 : 0;
        boolean s0 = mode >= 1000;
        mode -= s0 ? 1000 : 0;
        boolean u2 = mode >= 400;
        mode -= u2 ? 400 : 0;
        boolean u1 = mode >= 200;
        mode -= u1 ? 200 : 0;
        boolean u0 = mode >= 100;
        mode -= u0 ? 100 : 0;
        if (u2) {
            permissions[0] = 'r';
        }
        if (u1) {
            permissions[1] = 'w';
        }
        // A special bit with execute shows lower-case s or t; a special bit without execute shows
        // upper-case S or T.
        if (s2) {
            if (u0) {
                permissions[2] = 's';
            } else {
                permissions[2] = 'S';
            }
        } else if (u0) {
            permissions[2] = 'x';
        }
        boolean g2 = mode >= 40;
        mode -= g2 ? 40 : 0;
        boolean g1 = mode >= 20;
        mode -= g1 ? 20 : 0;
        boolean g0 = mode >= 10;
        mode -= g0 ? 10 : 0;
        if (g2) {
            permissions[3] = 'r';
        }
        if (g1) {
            permissions[4] = 'w';
        }
        if (s1) {
            if (g0) {
                permissions[5] = 's';
            } else {
                permissions[5] = 'S';
            }
        } else if (g0) {
            permissions[5] = 'x';
        }
        boolean o2 = mode >= 4;
        mode -= o2 ? 4 : 0;
        boolean o1 = mode >= 2;
        mode -= o1 ? 2 : 0;
        boolean o0 = mode >= 1;
        if (o2) {
            permissions[6] = 'r';
        }
        if (o1) {
            permissions[7] = 'w';
        }
        if (s0) {
            if (o0) {
                permissions[8] = 't';
            } else {
                permissions[8] = 'T';
            }
        } else if (o0) {
            permissions[8] = 'x';
        }
        return String.valueOf(permissions);
    }

    public boolean touchFile(final String path, final boolean startFromIsFile, final long args) {
        // Returns false unless startFromIsFile or the keep-last-modified setting allows it and the
        // device can set times. args must also be a positive timestamp.
        if ((!startFromIsFile && !AppImpl.storage.isKeepLastModified()) || !DeviceInfo.canSetModified()) {
            return false;
        }
        if (args <= 0) {
            return false;
        }
        // For unwritable paths outside the mounts, the Shizuku service is tried first. The &&
        // chain stops at the first failed check, so ensureConnected runs only while the binder is
        // alive.
        if (RootFileProvider.isOutsideMounts(path) && !new File(path).canWrite() && ShizukuManager.isBinderAlive()
                && ShizukuManager.ensureConnected() && ShizukuManager.service != null) {
            boolean done;
            try {
                done = ShizukuManager.service.setTimestamp(args, path);
            } catch (Throwable e) {
                // A RemoteException, thrown directly or as the cause, clears the cached service.
                // Any failure, or a false result, falls through to MixBox.touch.
                if (e instanceof RemoteException || e.getCause() instanceof RemoteException) {
                    ShizukuManager.service = null;
                }
                done = false;
            }
            if (done) {
                return true;
            }
        }
        return MixBox.touch(path, false, args);
    }

    /**
     * Gives path the SELinux context it had, for instance after a secure delete opened its
     * permissions. False for an empty path or context, or when MixBox fails.
     */
    public boolean restoreContext(String path, String context) {
        if (isEmpty(path) || isEmpty(context)) {
            return false;
        }
        try {
            return MixBox.chcon(path, false, context) != null;
        } catch (Throwable error) {
            AppLogger.errorTagged("ROOT", error.toString());
            return false;
        }
    }

    /**
     * Streaming a file through a local socket needs the root shell's helper; this back end can't,
     * so the caller takes its other route.
     */
    public boolean streamOut(String path, String target, long offset, long length) {
        return false;
    }

    public boolean streamIn(String path, String source, boolean append) {
        return false;
    }

    public boolean setTimes(final String src, final String dst, final long atimeMillis, final long mtimeMillis) {
        return false;
    }

    public boolean uninstallPackage(final String packageName) {
        // Package names never contain shell metacharacters; refuse anything else.
        if (packageName != null && !packageName.matches("[A-Za-z0-9_.]+")) {
            return false;
        }
        try {
            // The name is wrapped in double quotes in the command. true means MixBox.execute
            // returned non-null, and any Throwable gives false.
            return MixBox.execute("pm uninstall \"" + packageName + "\"", 6000) != null;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Does nothing here; it does not reset uidCache or the paths that listEntries fills in.
     */
    public void clearState() {
    }

}
