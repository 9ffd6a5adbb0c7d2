/*
 * Wraps one long-lived shell process. The constructor probes a plain shell for the helper binary
 * and an su binary, and labels the root manager from the su -v output. isRooted later replaces
 * that process with an su shell and tries to switch the helper into daemon mode. Every file
 * operation builds a quoted command string and passes it through runWaited or runCommand into
 * execute, which writes to the shared stdin under one lock and cuts the reply at an end marker.
 * Before most commands ensureMounted may remount the affected mount, and listings come back as
 * MIX| records that _parseLine and _addEntry turn into FileEntry7 nodes.
 */
package libs;

import android.text.TextUtils;

import com.fenbemex.AppImpl;

import exceptions.NotExistsException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The single process, its three streams and daemonMode are shared by every caller. execute holds
 * lock for the whole write-and-read exchange, so the replies of concurrent callers cannot
 * interleave.
 */
public final class RootShell extends RootAccess {
   /**
    * Static cache from the numeric mode to its nine-character rwx string, shared by all instances.
    * It is only read or written inside synchronized (modeStringCache).
    */
   public static final LruCache modeStringCache = new LruCache((byte) 2, false);
   /**
    * Mount entries this shell has remounted read-write, which unmountAll later walks. Access is
    * synchronized on this set, and the same monitor also guards failedRemounts.
    */
   public final HashSet<MountEntry> mounts = new HashSet<>();
   /**
    * Mount paths whose remount failed. setMountState refuses any further read-write attempt on
    * them for the life of this object.
    */
   public final HashSet<String> failedRemounts = new HashSet<>();
   /**
    * Scratch buffer for stream reads. readAvailable locks on it, and ensureState uses it only to
    * discard bytes.
    */
   public final byte[] buffer = new byte[1024];
   public final HelperManager helperConfig = new HelperManager((byte) 6);
   /**
    * Monitor that serialises command exchanges in execute and the root switch in isRooted. Java
    * monitors are reentrant, so isRooted can call execute while it holds this lock.
    */
   public final Object lock = new Object();
   /**
    * Set when the helper's -v output lacks the expected banner. isRooted then copies the helper to
    * a temporary location and points helperPath there.
    */
   public boolean useFallbackHelper;
   /**
    * True once the helper answered PONG in daemon mode. It changes how runCommand and fetchEntry
    * frame commands and which end marker readUntilDone waits for; closeProcess resets it.
    */
   public volatile boolean daemonMode;
   /**
    * Parent node last looked up by fixPermissions, reused while consecutive nodes share the same
    * parent.
    */
   public FileEntry7 cachedParent;
   public Process process;
   public BufferedInput stderrReader;
   public BufferedInput stdoutReader;
   public OutputStreamWriter stdinWriter;
   /**
    * Null means root was never tried or the last attempt failed. False marks an attempt in
    * progress, and true means the su shell is up.
    */
   public AtomicBoolean daemonStarted;

   /**
    * Only probes: it starts a plain shell, checks the helper version, looks for su and labels the
    * manager. Switching to su is left to isRooted.
    */
   public RootShell() {
      if (this.helperConfig.helperFile != null) {
         // With a single parameter, startProcess pauses 20 ms instead of 100 ms before it reads
         // stderr.
         if (this.startProcess("", "/system/bin/sh")) {
            StringBuilder output = new StringBuilder();
            StringBuilder error = new StringBuilder();
            // The helper path is passed as the elevation target, so in non-daemon mode the shell
            // runs the helper with -v and prints 00PS if it exits non-zero. The wait limit is 2 s.
            this.runCommand(2000, "-v", (String) this.helperConfig.helperPath, output, error);
            if (output.toString().contains("MiX-SHELL")) {
               Logger.log("ROOT", output.toString().trim());
            } else {
               this.useFallbackHelper = true;
               String errStr = error.toString();
               // Crash-type messages get a generic warning, and any other stderr text is logged as
               // it is.
               if (errStr.contains("Bad system call") || errStr.contains("Segmentation fault")) {
                  Logger3.warn("ROOT", "Helper binary is incompatible.");
               } else {
                  Logger3.warn("ROOT", errStr.trim());
               }
            }

            // Candidate directories are searched in order for a file named su, and the first
            // usable one ends the search.
            String[] paths = new String[]{
               "/sbin", "/data/local", "/data/local/bin", "/data/local/xbin", "/data/bin", "/su/bin",
               "/system/usr/we-need-root", "/vendor/bin", "/vendor/xbin", "/system/bin", "/system/sbin",
               "/system/xbin", "/system/sd/xbin", "/system/bin/failsafe", "/odm/bin"
            };
            boolean found = false;

            for (int i = 0; i < paths.length; i++) {
               File suBin = new File(paths[i], "su");
               // Before Gingerbread, a readable su counts as found at once; File.canExecute is not
               // relied on there. On Gingerbread or later the file must exist and be executable.
               // Before Gingerbread, an existing but unreadable su is always rejected by the inner
               // check.
               if (DeviceInfo.isGingerbreadOrLater() || !suBin.canRead()) {
                  if (!suBin.exists()) {
                     continue;
                  }
                  Logger.log("ROOT", "SU > " + suBin.getPath());
                  if (!DeviceInfo.isGingerbreadOrLater() || !suBin.canExecute()) {
                     Logger.log("ROOT", "But it's not executable!");
                     continue;
                  }
               }
               found = true;
               break;
            }

            if (!found) {
               StringBuilder whichOut = new StringBuilder();
               StringBuilder whichErr = new StringBuilder();
               // Fallback lookup through the plain shell. execute is called directly, so the
               // command carries its own D0NE marker. su counts as found if which printed
               // anything, or if stderr mentions permission denied.
               found = (this.execute("which su\necho -n D0NE\n", whichOut, whichErr, 2000) && whichOut.toString().trim().length() > 0) || whichErr.toString().toLowerCase(Locale.ROOT).contains("permission denied");
               if (!found) {
                  Logger.log("ROOT", "Binary su not found via 'which'.");
               }
            }

            if (found) {
               try {
                  output.setLength(0);
                  error.setLength(0);
                  // The return value is ignored. Keywords are looked for in both stdout and
                  // stderr.
                  this.execute("su -v\necho -n D0NE\n", output, error, 2000);
                  String out = output.toString().trim().toLowerCase(Locale.ROOT);
                  String err = error.toString().trim().toLowerCase(Locale.ROOT);
                  // An empty stdout leaves shell as it was, even when stderr held text.
                  if (!out.isEmpty()) {
                     boolean susfs = out.contains("susfs") || err.contains("susfs");
                     String managerName;

                     // Keywords are tested in a fixed order, so text that matches several of them
                     // takes the first matching branch.
                     if (out.contains("magisk") || err.contains("magisk")) {
                        managerName = "Magisk";
                        this.shell = "Magisk";
                     } else if (!out.contains("apatch") && !err.contains("apatch")) {
                        if (!out.contains("resukisu") && !err.contains("resukisu")) {
                           if (!out.contains("sukisu") && !err.contains("sukisu")) {
                              if (!out.contains("ksu") && !out.contains("kernelsu") && !err.contains("ksu") && !err.contains("kernelsu")) {
                                 if (!out.contains("supersu") && !err.contains("supersu")) {
                                    managerName = "Unknown";
                                    this.shell = "Unknown";
                                 } else {
                                    managerName = "SuperSU";
                                    this.shell = "SuperSU";
                                 }
                              } else if (out.contains("next")) {
                                 managerName = "KernelSU-Next";
                                 this.shell = "KernelSU-Next";
                              } else if (!out.contains("v4.") && !out.contains("v5.") && !out.contains("v6.") && !err.contains("v4.") && !err.contains("v5.") && !err.contains("v6.")) {
                                 managerName = "KernelSU";
                                 this.shell = "KernelSU";
                              } else {
                                 managerName = "ReSukiSU";
                                 this.shell = "ReSukiSU";
                              }
                           } else {
                              managerName = "SukiSU";
                              this.shell = "SukiSU";
                           }
                        } else {
                           managerName = "ReSukiSU";
                           this.shell = "ReSukiSU";
                        }
                     } else {
                        managerName = "APatch";
                        this.shell = "APatch";
                     }

                     // The susfs suffix is only added to a recognised manager label.
                     if (susfs && !"Unknown".equals(managerName)) {
                        this.shell = this.shell + " (SuSFS)";
                     }

                     // An unrecognised label combined with "not found" or "inaccessible" in stderr
                     // is treated as no su at all. shell is cleared, and root is switched off
                     // below.
                     if ("Unknown".equals(this.shell) && (err.contains("not found") || err.contains("inaccessible"))) {
                        this.shell = null;
                     } else {
                        Logger.log("ROOT", "Root Manager > " + this.shell + " " + output.toString().trim());
                        if (!TextHelper.isEmpty(err)) {
                           AppLogger.debugFormat("ROOT", "ERROR", error.toString().trim());
                        }
                     }
                  }
               } catch (Throwable detectError) {
                  AppLogger.debugFormat("ROOT", "ERROR", TextHelper.stackTrace(detectError));
               }
            }

            if (this.shell == null) {
               Logger.log("ROOT", "--> Not rooted. ");
               // Stores root as disallowed in the app settings.
               AppImpl.settings.setAllowRoot(false);
            }
         }
      } else {
         Logger3.warn("ROOT", "Binary not found!");
      }
   }

   /**
    * Parses one record. A single trailing newline is stripped, and anything not starting with MIX|
    * yields null, including a bare 00PS failure marker. Fields are split on '|' with 11 as the
    * limit: 1 mode as a decimal int, 2 user, 3 group, 4 size, 5 to 7 modification, access and
    * change times in seconds, 8 name, 9 link target and 10 the text stored in attrs.
    */
   public static FileEntry7 _parseLine(String line, String optParent) {
      if (line.endsWith("\n")) {
         line = line.substring(0, line.length() - 1);
      }
      if (!TextHelper.isEmpty(line) && !"00PS".equals(line) && line.startsWith("MIX|")) {
         try {
            String[] parts = TextHelper.split(line, 11, "\\|");
            int mode = AppUtils4.parseIntOr(-1, parts[1]);
            // The type bits are masked with 61440 (octal 0170000) and compared with 16384 (octal
            // 0040000, the directory type). An unparsable mode becomes -1, and -1 & 61440 gives
            // 61440, so such an entry is not a directory.
            boolean isDirectory = (61440 & mode) == 16384;
            // The name is joined to optParent, or to / when no parent is given.
            String name = TextHelper.joinPath(optParent == null ? "/" : optParent, parts[8]);
            FileEntry7 entry = FileEntry7.create(name, "", EncryptionChecker.localRoot, isDirectory);
            _addEntry(entry, mode, parts[2], parts[3], AppUtils4.parseLongOr(-1L, parts[4]), AppUtils4.parseLongOr(-1L, parts[5]), AppUtils4.parseLongOr(-1L, parts[6]), AppUtils4.parseLongOr(-1L, parts[7]), parts[9], parts[10], optParent);
            return entry;
         } catch (Throwable parseError) {
            AppLogger.errorFormat("ROOT", "MIX-PARSE", line);
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Fills entry from the parsed fields. A non-empty path ending in / marks the node a directory
    * and loses the slash. Any other non-empty path forces a non-directory.
    */
   public static void _addEntry(FileEntry7 entry, int mode, String user, String group, long size, long modTime, long accessTime, long ctime, String path, String symlink, String optParent) {
      String finalPath = path;
      String finalSymlink = symlink;
      boolean emptySym = TextHelper.isEmpty(path);
      if (!emptySym) {
         if (path.endsWith("/")) {
            entry.setDirectory(true);
            finalPath = path.substring(0, path.length() - 1);
         } else {
            entry.isDirectory = false;
         }
      }

      boolean isDir = entry.isDirectory;
      entry.isFile = !isDir;
      // 2048, 1024 and 512 are the setuid, setgid and sticky bits (octal 04000, 02000, 01000). The
      // nine bits below them are owner, group and other read, write and execute, from 0400 down to
      // 01.
      boolean isSetUid = (mode & 2048) != 0;
      boolean isSetGid = (mode & 1024) != 0;
      boolean stickyBit = (mode & 512) != 0;
      boolean isOwnerRead = (mode & 256) != 0;
      boolean isOwnerWrite = (mode & 128) != 0;
      boolean isOwnerExec = (mode & 64) != 0;
      boolean isGroupRead = (mode & 32) != 0;
      boolean isGroupWrite = (mode & 16) != 0;
      boolean isGroupExec = (mode & 8) != 0;
      boolean isOtherRead = (mode & 4) != 0;
      boolean isOtherWrite = (mode & 2) != 0;
      boolean isOtherExec = (mode & 1) != 0;
      // Each set bit adds its octal digit as a decimal value, so the number reads like chmod
      // notation. For example, mode 33188 (octal 0100644) has owner read and write, group read and
      // other read, giving 400+200+40+4 = 644. chmodFile and formatMode take the same form.
      int numericMode = 0;
      if (isOwnerRead) {
         numericMode += 400;
      }

      if (isOwnerWrite) {
         numericMode += 200;
      }

      if (isOwnerExec) {
         numericMode += 100;
      }

      if (isGroupRead) {
         numericMode += 40;
      }

      if (isGroupWrite) {
         numericMode += 20;
      }

      if (isGroupExec) {
         numericMode += 10;
      }

      if (isOtherRead) {
         numericMode += 4;
      }

      if (isOtherWrite) {
         numericMode += 2;
      }

      if (isOtherExec) {
         numericMode++;
      }

      if (isSetUid) {
         numericMode += 4000;
      }

      if (isSetGid) {
         numericMode += 2000;
      }

      if (stickyBit) {
         numericMode += 1000;
      }

      String permsStr = null;
      // Only one thread at a time can build a missing string. The key is the decimal-digit form,
      // so 644 maps to rw-r--r--.
      synchronized (modeStringCache) {
         permsStr = (String) modeStringCache.get(numericMode);
         if (permsStr == null) {
            permsStr = formatMode(numericMode);
            modeStringCache.put(numericMode, permsStr);
         }
      }

      // 100, 108 and 45 are 'd', 'l' and '-'. Directories come first, a non-empty link target
      // makes a link, and anything else is refined from the type bits.
      char dirFlag = (char) (isDir ? 100 : (finalPath.length() > 0 ? 108 : 45));
      if (dirFlag == 45) {
         // Only the file-type bits remain. 8192, 24576, 4096 and 49152 (octal 020000, 060000,
         // 010000, 0140000) become 'c', 'b', 'p' and 's', and a regular file stays '-'.
         mode &= 61440;
         if (mode == 8192) {
            dirFlag = 99;
         } else if (mode == 24576) {
            dirFlag = 98;
         } else if (mode == 4096) {
            dirFlag = 112;
         } else if (mode == 49152) {
            dirFlag = 115;
         }
      }

      // The type letter plus nine permission characters, for example -rw-r--r--.
      entry.setPermissions(dirFlag + permsStr, user, group);
      if (!TextHelper.isEmpty(finalPath)) {
         entry.linkTarget = finalPath;
      }

      if (!TextHelper.isEmpty(finalSymlink)) {
         entry.attrs = finalSymlink;
      }

      // Directories always report size 0. Times arrive in seconds and are stored in milliseconds.
      entry.size = isDir ? 0L : size;
      entry.setModified(modTime * 1000L);
      entry.accessTime = accessTime * 1000L;
      entry.changeTime = ctime * 1000L;
      entry.metadata = null;
      // These flags reflect the owner bits only, not the access of whoever reads the entry.
      entry.readable = isOwnerRead;
      entry.writable = isOwnerWrite;
      // Children listed under /storage/self/primary get that path as their volume path. The
      // directory itself is instead linked to the external storage path from VolumeRegistry.
      if (optParent != null && optParent.startsWith("/storage/self/primary")) {
         entry.volumePath = "/storage/self/primary";
      } else if (entry.path.equals("/storage/self/primary")) {
         entry.linkTarget = VolumeRegistry.getExternalPath();
      }
   }

   /**
    * Escapes text for use inside double quotes, which every caller puts around the result.
    * Backslash is replaced first so the backslashes added for $, " and ` are not doubled again;
    * for example, a"b$c becomes a\"b\$c.
    */
   public static String escapeShell(String text) {
      return text.replace("\\", "\\\\").replace("$", "\\$").replace("\"", "\\\"").replace("`", "\\`");
   }

   /**
    * Reports whether isRooted has already switched to an su shell.
    */
   @Override
   public final boolean isBusy() {
      AtomicBoolean started = this.daemonStarted;
      return started != null && started.get();
   }

   /**
    * Replaces the current process with su running /system/bin/sh, then runs id; only a reply
    * containing uid=0 counts as success. binary is only used to label error logs. On a negative
    * reply the su process stays, and isRooted's finally block replaces it with a plain shell.
    */
   public final boolean checkSuAccess(String binary) {
      try {
         boolean success = this.startProcess(binary, this.buildSuCommand("/system/bin/sh"));
         if (success) {
            Logger.log("ROOT", "id");
            StringBuilder out = new StringBuilder();
            // execute is called directly, so the command supplies its own D0NE marker. No stderr
            // sink is passed.
            this.execute("id\necho -n D0NE\n", out, null, 2000);
            String response = out.toString().trim();
            if (response.contains("uid=0")) {
               Logger.log("ROOT", "SU permission granted > " + response);
               return true;
            }
         }

         return false;
      } catch (Throwable suError) {
         AppLogger.errorFormat("ROOT", "SU", TextHelper.stackTrace(suError).trim());
         return false;
      }
   }

   /**
    * Obtains root lazily and is called from ensureMounted before commands, so once it succeeds the
    * check does not repeat. The fast path reads daemonStarted without the lock, and the value is
    * checked again under lock so only one thread runs su.
    */
   @Override
   public final boolean isRooted() {
      if (this.isBusy()) {
         return true;
      } else {
         synchronized (this.lock) {
            if (this.isBusy()) {
               return true;
            }
            // Created before the attempt so the finally block can tell success (true) apart from
            // failure or an exception (false or null).
            this.daemonStarted = new AtomicBoolean(false);

            try {
               if (this.checkSuAccess(this.shell)) {
                  // Set before the helper copy and the daemon start, so root counts as obtained
                  // even if those later steps fail.
                  this.daemonStarted.set(true);

                  // Si el binario auxiliar no respondió, se copia a /data/local/tmp/mixr
                  if (this.useFallbackHelper) {
                     String helperPath = (String) this.helperConfig.helperPath;
                     if (helperPath != null) {
                        // This check only logs; the copy is attempted either way.
                        if (helperPath.contains("/asec/")) {
                           Logger.log("ROOT", "Execution blocked on ASEC (noexec) > " + (String) this.helperConfig.helperPath);
                        }
                        Logger.log("ROOT", "Copying to /data/local/tmp/mixr");
                        // Plain execute with its own marker. helperPath is switched only if both
                        // cp and chmod succeed.
                        if (this.execute("cp " + (String) this.helperConfig.helperPath
                                 + " /data/local/tmp/mixr && chmod 755 /data/local/tmp/mixr\necho -n D0NE\n",
                                 null, null, 2000)) {
                           this.helperConfig.helperPath = "/data/local/tmp/mixr";
                           Logger.log("ROOT", "Helper unblocked: /data/local/tmp/mixr");
                        }
                     }
                  }

                  // If the daemon fails to start, the non-daemon framing stays in use and root is
                  // still reported.
                  if (this.startDaemon()) {
                     Logger.log("ROOT", "Root daemon started.");
                  }

                  return true;
               }

               // The su check failed without throwing.
               this.daemonStarted = null;
            } catch (Throwable rootError) {
               this.sendInterrupt();
               AppLogger.errorFormat("ROOT", "SU", TextHelper.message(rootError));
               this.daemonStarted = null;
            } finally {
               // Every failure path ends with a fresh plain sh, so later non-root commands still
               // have a working process.
               if (this.daemonStarted == null || !this.daemonStarted.get()) {
                  Logger3.warn("ROOT", "Root failed. Restoring standard shell...");
                  this.startProcess("", "/system/bin/sh");
               }
            }

            return false;
         }
      }
   }

   /**
    * Returns true whenever the stat command finishes without a failure marker or a matched stderr
    * phrase; the uid text itself is not checked. The path is also handed to ensureMounted.
    */
   @Override
   public final boolean isAccessible(String path) {
      try {
         StringBuilder builder = new StringBuilder();
         String command = "stat -c \"%u\" \"" + escapeShell(path) + "\"";
         String fileOwner = this.runWaited(6000, command, path, builder, null) ? builder.toString().trim() : null;
         return fileOwner != null;
      } catch (Throwable statError) {
         return false;
      }
   }

   @Override
   public final boolean deletePath(String path, boolean recursive, boolean force) {
      // Without -f, a missing path makes rm print "no such file or directory", which checkStderr
      // turns into false.
      return this.runOk("rm" + (recursive ? " -r" : "") + " \"" + escapeShell(path) + "\"", path);
   }

   @Override
   public final boolean deleteRecursive(String path) {
      // A timeout of 0 removes the limit on waiting for the first output in execute, but
      // readUntilDone still stops after 6 s.
      return this.runWaited(0, "rm -rf \"" + escapeShell(path) + "\"", path, null, null);
   }

   @Override
   public final FileEntry7 renameNode(String oldPath, String newPath) {
      // Both callers return the listed destination node, or null if mv or the follow-up listing
      // failed.
      return this.moveCommand(oldPath, newPath, true);
   }

   @Override
   public final FileEntry7 moveNode(String src, String dest) {
      return this.moveCommand(src, dest, false);
   }

   @Override
   public final boolean uninstallPackage(String packageName) {
      // /system is remounted first. The empty elevation target sends pm straight to the shell
      // instead of through the helper.
      this.ensureMounted("/system");
      return this.runCommand(6000, "pm uninstall \"" + escapeShell(packageName) + "\"", "", null, null);
   }

   @Override
   public final boolean touchFile(String path, boolean force, long time) {
      // Does nothing unless forced or the keep-last-modified setting is on, and the time in
      // milliseconds is positive. The time is formatted with helperConfig's date format for touch
      // -d, and -c stops touch from creating a missing file.
      if ((force || AppImpl.settings.isKeepLastModified()) && time > 0L) {
         try {
            return this.runOk("touch -cd \"" + ((SimpleDateFormat) this.helperConfig.dateFormat).format(Long.valueOf(time)) + "\" \"" + escapeShell(path) + "\"", path);
         } catch (Throwable touchError) {
            return false;
         }
      }
      return false;
   }

   @Override
   public final boolean streamOut(String path, String target, long offset, long length) {
      this.ensureMounted(path);
      // stream-out is passed as a helper subcommand through execute(String), with a 6 s limit.
      // offset and length are appended unquoted as numbers.
      return this.execute("stream-out \"" + escapeShell(path) + "\" \"" + escapeShell(target) + "\" " + offset + " " + length);
   }

   @Override
   public final boolean streamIn(String path, String source, boolean append) {
      this.ensureMounted(path);
      // append is sent as 1 or 0.
      return this.execute("stream-in \"" + escapeShell(path) + "\" \"" + escapeShell(source) + "\" " + (append ? 1 : 0));
   }

   @Override
   public final boolean chownFile(String filePath, boolean recursive, int uid, int gid) {
      // Both ids are required; -1 in either one rejects the call.
      if (!TextHelper.isEmpty(filePath) && uid != -1 && gid != -1) {
         String recursiveFlag = recursive ? "-R " : "";
         String escaped = escapeShell(filePath);
         return this.runOk("chown " + recursiveFlag + uid + ":" + gid + " \"" + escaped + "\"", filePath);
      } else {
         return false;
      }
   }

   @Override
   public final boolean chmodFile(String filePath, int mode, boolean recursive) {
      // mode is written in chmod's digit form, for example 644. A negative mode or any exception
      // gives false.
      if (mode >= 0) {
         try {
            if (this.runOk("chmod" + (recursive ? " -R " : " ") + mode + " \"" + escapeShell(filePath) + "\"", filePath)) {
               return true;
            }
         } catch (Throwable chmodError) {
         }
      }

      return false;
   }

   @Override
   public final boolean chownGroup(String filePath, int gid, boolean recursive) {
      // chgrp counterpart of chownUser, with the same rules for an empty path and -1.
      if (TextHelper.isEmpty(filePath)) {
         return false;
      } else if (gid == -1) {
         return false;
      } else {
         try {
            String recursiveFlag = recursive ? "-R " : "";
            return this.runOk("chgrp " + recursiveFlag + gid + " \"" + escapeShell(filePath) + "\"", filePath);
         } catch (Throwable chgrpError) {
            Logger3.warn("ROOT", TextHelper.stackTrace(chgrpError));
            return false;
         }
      }
   }

   @Override
   public final boolean chownUser(String filePath, int uid, boolean recursive) {
      if (TextHelper.isEmpty(filePath)) {
         return false;
      } else if (uid == -1) {
         return false;
      } else {
         try {
            String recursiveFlag = recursive ? "-R " : "";
            return this.runOk("chown " + recursiveFlag + uid + " \"" + escapeShell(filePath) + "\"", filePath);
         } catch (Throwable chownError) {
            Logger3.warn("ROOT", TextHelper.stackTrace(chownError));
            return false;
         }
      }
   }

   /**
    * Resets owner, mode and SELinux label of a node by one of three rules, and does nothing when
    * permissions are unknown. Nodes whose parent lies under /data/data or /data/user copy owner,
    * group and mode from that parent. Nodes under the listed system app prefixes, and any
    * non-directory with an apk extension, get root:root with 755 or 644. Everything else gets 644
    * unless it already shows -rw-r--r--.
    */
   @Override
   public final void fixPermissions(FileEntry7 node) {
      if (node.permissions != null) {
         String toPath = node.path;
         String parent = node.getParentPath();
         if (!VolumeRegistry.isUnderPath(parent, "/data/data") && !parent.startsWith("/data/user")) {
            if (!toPath.startsWith("/system/product/priv-app/")
               && !toPath.startsWith("/system/priv-app/")
               && !toPath.startsWith("/system/system_ext/")
               && !toPath.startsWith("/system_ext/priv-app/")
               && (node.isDirectory || !"apk".equalsIgnoreCase(node.extension))) {
               String filePath = node.path;
               this.restoreContext(filePath);
               // The node's cached flags are updated only when chmod succeeds.
               if (!"-rw-r--r--".equals(node.getPermissions()) && this.chmodFile(filePath, 644, false)) {
                  ((Permissions) node.permissions).flags = "-rw-r--r--";
               }
            } else {
               this.restoreContext(node.path);
               // Owner and group are shown as root only when chown succeeded; otherwise the old
               // names stay.
               boolean owned = this.chownFile(node.path, false, 0, 0);
               Permissions perms = (Permissions) node.permissions;
               if (this.chmodFile(node.path, node.isDirectory ? 755 : 644, false)) {
                  if (perms != null) {
                     node.setPermissions((char)perms.flags.charAt(0) + (node.isDirectory ? "rwxr-xr-x" : "rw-r--r--"), owned ? "root" : perms.getOwnerName(), owned ? "root" : perms.getGroupName());
                  }
               } else if (owned && perms != null) {
                  node.setPermissions(perms.flags, "root", "root");
               }
            }
         } else {
            this.restoreContext(node.path);
            FileEntry7 parentNode;
            // cachedParent is read and swapped under this object's monitor, while the getNode
            // lookup itself runs outside it.
            synchronized (this) {
               parentNode = this.cachedParent;
            }

            // When many files in one folder are fixed in a row, only the first lists the parent. A
            // different parent path replaces the cached node.
            if (parentNode == null || !parentNode.path.equals(parent)) {
               parentNode = this.getNode(parent);
               synchronized (this) {
                  this.cachedParent = parentNode;
               }
            }

            if (parentNode != null && parentNode.permissions != null && ((Permissions) parentNode.permissions).getOwnerId() != -1) {
               boolean owned = this.chownFile(node.path, false, ((Permissions) parentNode.permissions).getOwnerId(), ((Permissions) parentNode.permissions).getGroupId());
               Permissions perms = (Permissions) node.permissions;
               // The parent's flags string is converted by RootAccess.parseMode into the numeric
               // form chmodFile takes. The node keeps its own type letter and takes the parent's
               // nine permission characters.
               int parentNumericPerms = RootAccess.parseMode(((Permissions) parentNode.permissions).flags);
               if (this.chmodFile(node.path, parentNumericPerms, false)) {
                  if (perms != null) {
                     node.setPermissions(perms.flags.charAt(0) + ((Permissions) parentNode.permissions).flags.substring(1), owned ? ((Permissions) parentNode.permissions).getOwnerName() : perms.getOwnerName(), owned ? ((Permissions) parentNode.permissions).getGroupName() : perms.getGroupName());
                  }
               } else if (owned && perms != null) {
                  node.setPermissions(perms.flags, ((Permissions) parentNode.permissions).getOwnerName(), ((Permissions) parentNode.permissions).getGroupName());
               }
            } else {
               // The parent lookup failed or has no owner id, so the plain 644 rule applies.
               String filePath = node.path;
               this.restoreContext(filePath);
               if (!"-rw-r--r--".equals(node.getPermissions()) && this.chmodFile(filePath, 644, false)) {
                  ((Permissions) node.permissions).flags = "-rw-r--r--";
               }
            }
         }
      }
   }

   @Override
   public final boolean setMode(int mode, String path) {
      return this.chmodFile(path, mode, false);
   }

   @Override
   public final boolean installApk(FileEntry7 apk, ResultListener2 listener) {
      // /system is remounted first. Both install forms give pm 50 s and pass output as the stderr
      // sink, so rep holds what was captured there.
      this.ensureMounted("/system");
      StringBuilder output = new StringBuilder();
      boolean success = false;
      if (DeviceInfo.isLollipopOrLater()) {
         // From Lollipop on, the file is piped through cat into pm install, with -S giving the
         // byte count of the stream on stdin.
         success = this.runCommand(50000, "cat \"" + escapeShell(apk.path) + "\" | pm install -r -d -S " + apk.size, "", null, output);
      } else {
         success = this.runCommand(50000, "pm install -r -d \"" + escapeShell(apk.path) + "\"", "", null, output);
         // When pm rejects -d, the install is retried once without it.
         if (output.toString().contains("Unknown option: -d")) {
            output = new StringBuilder();
            success = this.runCommand(50000, "pm install -r \"" + escapeShell(apk.path) + "\"", "", null, output);
         }
      }

      String rep = output.toString().toLowerCase(Locale.ROOT);
      // A command that succeeded is always reported as installed. A failed one still counts as
      // installed when its text starts with pkg: and mentions neither error nor failure. The
      // listener gets 1 for success and 2 for failure.
      boolean installFail = !success && (!rep.startsWith("pkg:") || rep.contains("error") || rep.contains("failure"));
      boolean status = !installFail;
      if (listener != null) {
         listener.onResult(status ? 1 : 2, rep, apk);
      }

      return status;
   }

   @Override
   public final FileEntry7 copyNode(String src, String dest) {
      // Copies the bytes through cat redirection with no wait limit on the first output, then
      // lists the destination.
      return this.fetchEntry("cat \"" + escapeShell(src) + "\" > \"" + escapeShell(dest) + "\"", 0, dest);
   }

   @Override
   public final FileEntry7 copyNode(FileEntry7 src, String destPath) {
      if (src.isDirectory) {
         String srcPath = src.getPath();
         String recursive = " -fdR";
         // -p is added only when volumeRegistry counts both paths as restricted.
         if (AppImpl.volumeRegistry.isRestrictedPath(destPath, false) && AppImpl.volumeRegistry.isRestrictedPath(srcPath, false)) {
            recursive += "p";
         }

         String escapedPath = escapeShell(srcPath);
         String dest = escapeShell(destPath);
         String cpCommand = "cp" + recursive + " \"" + escapedPath + "\" \"" + dest + "\"";
         // With p added, the flags read -fdRp, and this replacement turns them into -fa; without
         // it they stay -fdR.
         cpCommand = cpCommand.replace("dRp", "a");
         return this.fetchEntry(cpCommand, 0, destPath);
      } else {
         String srcPath = src.getPath();
         String preserve = " -f";
         if (AppImpl.volumeRegistry.isRestrictedPath(destPath, false) && AppImpl.volumeRegistry.isRestrictedPath(srcPath, false)) {
            preserve += "p";
         }

         String escapedPath = escapeShell(srcPath);
         String dest = escapeShell(destPath);
         String cpCommand = "cp" + preserve + " \"" + escapedPath + "\" \"" + dest + "\"";
         // Single files get a 60 s wait limit.
         return this.fetchEntry(cpCommand, 60000, destPath);
      }
   }

   /**
    * Runs restorecon only from API 22 on. On older releases or with an empty path it returns false
    * without running anything.
    */
   public final boolean restoreContext(String target) {
      if (!TextHelper.isEmpty(target) && DeviceInfo.sdkInt() >= 22) {
         String command = "restorecon -v \"" + escapeShell(target) + "\"";
         return this.runWaited(6000, command, target, null, null);
      } else {
         return false;
      }
   }

   /**
    * Remounts read-only every mount this shell made writable. The set is copied under its lock
    * because setMountState removes entries while the loop runs. An exception stops the loop and is
    * logged.
    */
   @Override
   public final void unmountAll() {
      ArrayList<MountEntry> mountsCopy;
      synchronized (this.mounts) {
         mountsCopy = new ArrayList<>(this.mounts);
      }

      try {
         for (MountEntry mount : mountsCopy) {
            if (this.setMountState(mount, false, true)) {
               AppLogger.debugFormat("ROOT", "UNMOUNTED", mount.device + " > " + mount.mountPath);
            }
         }
      } catch (Throwable unmountError) {
         AppLogger.errorFormat("ROOT", "UNMOUNT", TextHelper.stackTrace(unmountError));
      }
   }

   @Override
   public final FileEntry7 createDirectory(int mode, String path) {
      // mkdir -p does not apply -m to a directory that already exists, so the mode is set again
      // once the entry has been listed.
      FileEntry7 node = this.fetchEntry("mkdir -p -m " + mode + " \"" + escapeShell(path) + "\"", 6000, path);
      if (node != null) {
         this.chmodFile(path, mode, false);
      }

      return node;
   }

   @Override
   public final FileEntry7 createSymlink(String oldPath, String newPath) {
      // oldPath is where the link is created and newPath is its target, matching ln -s target
      // link. The existence check uses java.io.File, so a path the app cannot see is not caught
      // here and reaches ln.
      File newNode = new File(oldPath);
      if (newNode.exists()) {
         return null;
      } else {
         String command = "ln -s \"" + escapeShell(newPath) + "\" \"" + escapeShell(oldPath) + "\"";
         return this.fetchEntry(command, 6000, oldPath);
      }
   }

   @Override
   public final long getDiskUsage(String path) {
      try {
         StringBuilder output = new StringBuilder();
         // The number before the first / is trimmed, parsed and multiplied by 1024. For example,
         // "2048\t/sdcard/x" gives 2048 * 1024 = 2097152. Output starting with /, a parse failure
         // or an exception gives 0.
         String command = "du -r ".concat("\"" + escapeShell(path) + "\"");
         if (this.runWaited(10000, command, null, output, null)) {
            String perms = output + "";
            int idx = perms.indexOf("/");
            perms = idx > 0 ? perms.substring(0, idx).trim() : perms;
            long size = AppUtils4.parseLongOr(0L, perms);
            long bytes = size * 1024L;
            return bytes;
         }
      } catch (Throwable duError) {
      }

      return 0L;
   }

   @Override
   public final FileEntry7 getNode(String path) {
      if (TextHelper.isEmpty(path)) {
         return null;
      } else {
         try {
            StringBuilder list = new StringBuilder();
            StringBuilder listErr = new StringBuilder();
            // -d lists the path itself rather than its contents. The whole output is parsed as one
            // record, relative to the path's parent.
            String command = "ls -lAndp \"" + escapeShell(path) + "\"";
            File fileNode = new File(path);
            // The path is handed to ensureMounted only when the app itself cannot read or enter
            // it.
            boolean needsRoot = !fileNode.canRead() || !fileNode.canExecute();
            this.runWaited(6000, command, needsRoot ? path : null, list, listErr);
            return _parseLine(list.toString(), TextHelper.parentOf(path));
         } catch (Throwable listError) {
            return null;
         }
      }
   }

   @Override
   public final boolean execute(String param) {
      // Sends a raw helper subcommand through the helper with a 6 s limit.
      return this.runCommand(6000, param, (String) this.helperConfig.helperPath, null, null);
   }

   @Override
   public final void runScriptSafely(String script, StringBuilder outputLog, StringBuilder errorLog) {
      try {
         // errorLog must be non-null, since failures are appended to it after a " > " separator
         // when it already holds text.
         this.execShell(script, outputLog, errorLog, Encodings.DEFAULT);
      } catch (Throwable scriptError) {
         if (errorLog.length() > 0) {
            errorLog.append(" > ");
         }

         errorLog.append(TextHelper.stackTrace(scriptError));
      }
   }

   @Override
   public final int getUid(String name) {
      // Turns an owner name into a uid. A u0_a name maps to 10000 plus its number, so u0_a123
      // gives 10123; plain digits parse as they are. Other names are matched against the id map,
      // in full or against the first 8 characters of each entry, and unknown names give -1.
      if (!TextHelper.isEmpty(name)) {
         boolean isAppUser = name.startsWith("u0_a");
         if (isAppUser) {
            name = name.replace("u0_a", "");
         }
         if (TextUtils.isDigitsOnly(name)) {
            return AppUtils4.parseIntOr(-1, name) + (isAppUser ? 10000 : 0);
         }
         for (ListEntry user : (Collection<ListEntry>) this.getIdMap().values()) {
            String userName = StringUtils.formatEntry(user, new StringBuilder(), "");
            if (userName.equals(name) || userName.substring(0, Math.min(userName.length(), 8)).equals(name)) {
               return user.itemId;
            }
         }
         Logger3.warn("ROOT", "Id not exist: " + name);
      }
      return -1;
   }

   /**
    * Streams a directory's entries to stopCondition and returns the first one it accepts. It
    * returns null when none is accepted and something was parsed. If nothing parses, the local
    * file system listing is used instead. -S with -r orders entries by size, smallest first, and a
    * missing directory raises NotExistsException.
    */
   @Override
   public final FileEntry7 listEntries(String path, TypeProbe stopCondition) throws NotExistsException {
      String dir = path;
      if (TextHelper.isEmpty(path)) {
         return null;
      } else {
         super.listEntries(path, stopCondition);
         Set<String> resultSet = new HashSet<>();
         if (resultSet.size() == 0) {
            StringBuilder outputLog = new StringBuilder();
            StringBuilder errorLog = new StringBuilder();
            String cmd = "ls -lAnpSr \"" + escapeShell(path) + "\"";
            File file = new File(path);
            boolean needsRoot = !file.canRead() || !file.canExecute();
            // As in getNode, the path goes to ensureMounted only when the app cannot read or enter
            // it.
            this.runWaited(6000, cmd, needsRoot ? dir : null, outputLog, errorLog);
            if (!TextHelper.isEmpty(errorLog)) {
               AppLogger.debugFormat("ROOT", "LIST", errorLog.toString());
            }

            // Only this stderr text raises NotExistsException; other errors fall through to
            // parsing.
            if (!TextHelper.isEmpty(errorLog) && errorLog.toString().toLowerCase(Locale.ROOT).contains("no such file")) {
               throw new NotExistsException();
            }

            String stdoutRaw = "";
            try {
               stdoutRaw = outputLog.toString();
               // A bare failure marker returns null at once, with no local fallback.
               if ("00PS".equals(stdoutRaw.trim())) {
                  return null;
               }

               if (stdoutRaw.length() > 0) {
                  Thread currentThread = Thread.currentThread();
                  // Splitting on runs of newlines skips blank lines.
                  String[] lines = TextHelper.split(stdoutRaw, 0, "\n+");

                  for (String line : lines) {
                     // Checked on every line, so a cancelled listing stops early and returns null.
                     if (ThreadUtils.isInterrupted(currentThread)) {
                        return null;
                     }

                     FileEntry7 entry = _parseLine(line, path);
                     if (entry != null) {
                        resultSet.add(entry.path);
                        if (stopCondition.accept(entry)) {
                           return entry;
                        }
                     } else if (line.trim().length() > 0) {
                        AppLogger.warnFormat("ROOT", "NULL", line);
                     }
                  }
               }
            } catch (Exception listError) {
               AppLogger.debugFormat("ROOT", "LIST", TextHelper.stackTrace(listError) + " > " + stdoutRaw);
               throw listError;
            }
         }

         // Folders one level below /storage are taken from volumeRegistry's paths and added as
         // directory entries when ls did not return them. For example, /storage/emulated/0
         // contributes /storage/emulated.
         if ("/storage".equals(path)) {
            List<String> allNodes = (List<String>) AppImpl.volumeRegistry.getPaths(false);
            Set<String> mounts = new HashSet<>();
            String folder = path + "/";

            for (String nodePath : allNodes) {
               if (nodePath.startsWith(folder)) {
                  int slash = nodePath.indexOf('/', folder.length());
                  String node = slash > 0 ? nodePath.substring(0, slash) : nodePath;
                  if (!resultSet.contains(node)) {
                     mounts.add(node);
                  }
               }
            }

            for (String m : mounts) {
               FileEntry7 mNode = FileEntry7.create(m, "", EncryptionChecker.localRoot, true);
               if (mNode.getPath().equals("/storage/self/primary")) {
                  mNode.linkTarget = VolumeRegistry.getExternalPath();
               }

               if (stopCondition.accept(mNode)) {
                  return mNode;
               }
            }
         }

         // resultSet is empty only when no line parsed, and only then is the local listing tried.
         return resultSet.isEmpty() ? EncryptionChecker.localRoot.listEntries(path, stopCondition) : null;
      }
   }

   /**
    * Runs a script in its own su process, apart from the shared shell, with stderr merged into
    * stdout. Every output line is collected into outputLog. The script and an exit line are
    * written, stdin is closed, and the call waits for the process to end. Failures are logged and
    * appended to errorLog instead of being thrown.
    */
   public final void execShell(String script, StringBuilder outputLog, StringBuilder errorLog, Charset encoding) {
      try {
         Thread hilo = Thread.currentThread();
         String[] comando = this.buildSuCommand("/system/bin/sh");
         ProcessBuilder pb = new ProcessBuilder(comando);
         boolean sinShell = true;
         // True when the su argument list has no /system/bin/sh element.
         for (String parte : comando) {
            if (parte.equals("/system/bin/sh")) {
               sinShell = false;
               break;
            }
         }
         pb.redirectErrorStream(true);
         Process proc = pb.start();
         OutputStreamWriter stdinWriter = null;

         try {
            stdinWriter = new OutputStreamWriter(proc.getOutputStream(), encoding);
            // Si el comando su no incluye la shell, se lanza la shell en su lugar
            if (sinShell) {
               script = "/system/bin/sh";
            }

            String cmd = script;
            // A trailing newline is added so the script's last line runs before exit.
            if (!script.endsWith("\n")) {
               cmd = script + "\n";
            }

            stdinWriter.write(cmd);
            stdinWriter.write("exit\n");
            stdinWriter.flush();
         } catch (Throwable writeError) {
            errorLog.append(TextHelper.stackTrace(writeError));
         } finally {
            IoUtils.closeQuietly(stdinWriter);
         }

         try {
            // Output is decoded with the class-level CHARSET, while the script was written in the
            // caller's encoding.
            PushbackLineReader reader = new PushbackLineReader(new InputStreamReader(proc.getInputStream(), CHARSET));

            try {
               String line;
               while ((line = reader.readLine()) != null) {
                  outputLog.append(line);
                  outputLog.append("\n");
                  if (ThreadUtils.isInterrupted(hilo)) {
                     // An interruption also sends Ctrl-C to the shared shell before this process
                     // is destroyed.
                     this.sendInterrupt();
                     proc.destroy();
                     break;
                  }
               }
            } catch (Throwable readError) {
               // If close also fails, that error is attached to the read error as suppressed
               // through reflection, and reflection failures are ignored.
               try {
                  reader.close();
               } catch (Throwable suppressed) {
                  try {
                     Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(readError, suppressed);
                  } catch (Exception reflectionError) {
                  }
               }

               throw readError;
            }

            reader.close();
         } catch (IOException readError) {
            AppLogger.errorFormat("ROOT", "RE", TextHelper.stackTrace(readError));
         }

         try {
            // An interrupt while waiting destroys the process before the outer catch logs it.
            proc.waitFor();
         } catch (InterruptedException interrupted) {
            proc.destroy();
            throw interrupted;
         }
      } catch (Throwable execError) {
         String result = TextHelper.stackTrace(execError);
         AppLogger.errorFormat("ROOT", "EXECUTOR", result);
         errorLog.append(result);
      }
   }

   /**
    * A rename adds -f, so mv overwrites an existing destination without asking.
    */
   public final FileEntry7 moveCommand(String src, String dest, boolean isRename) {
      String flag = isRename ? " -f" : "";
      String escapedSrc = escapeShell(src);
      String escapedDest = escapeShell(dest);
      String command = "mv" + flag + " \"" + escapedSrc + "\" \"" + escapedDest + "\"";
      return this.fetchEntry(command, 6000, dest);
   }

   /**
    * Runs cmd and, only if it succeeds (&&), lists tag with ls -lAndp so the result can be
    * returned as a node. Without the daemon, runCommand puts the helper in front of the first
    * command only, so the ls gets the helper path spelled out here. In daemon mode the bare ls is
    * sent on the same line.
    */
   public final FileEntry7 fetchEntry(String cmd, int timeout, String tag) {
      StringBuilder output = new StringBuilder();
      String cmd2 = "ls -lAndp \"" + escapeShell(tag) + "\"";
      cmd = cmd + " && " + (!this.daemonMode
                  ? "\"" + (String) this.helperConfig.helperPath + "\" " + cmd2
                  : cmd2);

      // tag also reaches ensureMounted, so its mount may be remounted first. The output is parsed
      // relative to tag's parent, and any failure gives null.
      if (this.runWaited(timeout, cmd, tag, output, null)) {
         FileEntry7 node = _parseLine(output.toString(), TextHelper.parentOf(tag));
         return node;
      } else {
         return null;
      }
   }

   /**
    * Remounts the mount holding nonRecursivePath, if one is given, and then sends command through
    * the helper.
    */
   public final boolean runWaited(int timeout, String command, String nonRecursivePath, StringBuilder userOut, StringBuilder userErr) {
      this.ensureMounted(nonRecursivePath);
      return this.runCommand(timeout, command, (String) this.helperConfig.helperPath, userOut, userErr);
   }

   /**
    * Frames helperCmd for the shell. Without the daemon, a non-empty elevationTarget is run with
    * helperCmd as its arguments and prints 00PS if it exits non-zero. D0NE follows in every case,
    * so readUntilDone knows where the reply ends. In daemon mode only a newline is added, and
    * readUntilDone waits for ---MIX_EXIT: instead.
    */
   public final boolean runCommand(int timeout, String helperCmd, String elevationTarget, StringBuilder userOut, StringBuilder userErr) {
      Logger.log("ROOT", helperCmd);
      String cmd = helperCmd;
      if (!this.daemonMode) {
         if (!TextHelper.isEmpty(elevationTarget)) {
            // For example, target /x/h and command -v give: if ( ! ( "/x/h" -v ) ) then echo -n
            // 00PS; fi;echo -n D0NE
            cmd = "if ( ! ( " + "\"" + elevationTarget + "\"" + " " + helperCmd + " ) ) then echo -n 00PS; fi;echo -n D0NE\n";
         } else {
            cmd = helperCmd + "; echo -n D0NE\n";
         }
      } else {
         cmd = helperCmd + "\n";
      }

      return this.execute(cmd, userOut, userErr, timeout);
   }

   /**
    * Builds the argument list that launches su with the given program. Before Android 4.2, su gets
    * the program directly. Later versions use -c, with -M when the detected label contains either
    * of the two manager labels checked here, and -mm otherwise.
    */
   public final String[] buildSuCommand(String targetPath) {
      if (!DeviceInfo.isJellyBeanMr1OrLater()) {
         return new String[]{"su", targetPath};
      } else if (this.shell != null && (this.shell.contains("Magisk") || this.shell.contains("KernelSU"))) {
         return new String[]{"su", "-M", "-c", targetPath};
      } else {
         return new String[]{"su", "-mm", "-c", targetPath};
      }
   }

   /**
    * Reads stdout into outputLog until the end marker arrives, then cuts outputLog at the marker.
    * A daemon reply ends with ---MIX_EXIT:<code>---, and a non-zero code leaves 00PS where the
    * marker was, so execute reports failure. It also returns after 6 s overall, or when no process
    * runs or the process has exited with nothing left to read. An interrupted thread leaves the
    * loop and sends Ctrl-C.
    */
   public final void readUntilDone(StringBuilder outputLog) throws IOException {
      long startTime = System.currentTimeMillis();
      int index = outputLog.length();
      int selectIndex = 0;
      Thread currentThread = Thread.currentThread();
      String marker = this.daemonMode ? "---MIX_EXIT:" : "D0NE";

      while (!ThreadUtils.isInterrupted(currentThread)) {
         this.readAvailable(this.stdoutReader, outputLog);
         // Starting the search 12 characters before the previous end finds a marker split across
         // two reads; 12 is the length of ---MIX_EXIT:.
         selectIndex = Math.max(0, index - 12);
         int markerIndex = outputLog.indexOf(marker, selectIndex);
         if (markerIndex >= 0) {
            if (!this.daemonMode) {
               // 4 is the length of D0NE. When the marker is the very last text, up to 50 ms is
               // spent waiting for trailing bytes, which are read now and cut off with the marker
               // so they cannot open the next reply.
               if (outputLog.length() == markerIndex + 4) {
                  long waitStart = System.currentTimeMillis();

                  while (this.stdoutReader.available() <= 0 && System.currentTimeMillis() - waitStart < 50L) {
                     try {
                        Thread.sleep(5L);
                     } catch (Throwable sleepError) {
                     }
                  }

                  this.readAvailable(this.stdoutReader, outputLog);
               }

               outputLog.setLength(markerIndex);
               return;
            }

            // Waits for the closing --- before deciding. For example, ---MIX_EXIT:1--- leaves
            // 00PS, and ---MIX_EXIT:0--- leaves nothing.
            int endCodeIndex = outputLog.indexOf("---", markerIndex + marker.length());
            if (endCodeIndex > markerIndex) {
               String exitStr = outputLog.substring(markerIndex + marker.length(), endCodeIndex);
               outputLog.setLength(markerIndex);
               if (!"0".equals(exitStr)) {
                  outputLog.append("00PS");
               }

               return;
            }
         }

         // Past a marker that is not yet complete, the next search starts from that same marker
         // again, since 12 is subtracted back above. Otherwise it starts near the current end.
         index = markerIndex >= 0 ? markerIndex + 12 : outputLog.length();
         if (System.currentTimeMillis() - startTime > 6000L) {
            Logger3.warn("ROOT", "readDone timeout!");
            return;
         }

         boolean done = false;

         try {
            if (this.process != null) {
               // exitValue throws while the process is running. So done can only be set when there
               // is no process or it has exited, and then only if nothing is left to read.
               this.process.exitValue();
            }

            done = this.stdoutReader.available() <= 0;
         } catch (IllegalThreadStateException stillRunning) {
         }

         if (done) {
            return;
         }

         // Daemon mode polls more often.
         long sleepTime = this.daemonMode ? 2L : 5L;

         try {
            Thread.sleep(sleepTime);
         } catch (Throwable sleepError) {
         }
      }

      this.sendInterrupt();
   }

   /**
    * Writes character 3 (the Ctrl-C code) and a newline to the shared shell's stdin; write errors
    * are ignored.
    */
   public final void sendInterrupt() {
      if (this.stdinWriter != null) {
         try {
            this.stdinWriter.write(3);
            this.stdinWriter.write(10);
            this.stdinWriter.flush();
         } catch (Throwable writeError) {
         }
      }
   }

   /**
    * Accepts an ls-style string, either 10 characters with a type letter or 9 without, or 3 to 4
    * octal digits, and converts it to the digit form chmodFile takes. Empty means rwxrwxrwx. For
    * example, -rwsr-xr-x gives 400+200+100+40+10+4+1 plus 4000 = 4755.
    */
   @Override
   public final boolean setModeString(String path, String flags) {
      if (flags != null && flags.length() == 10) {
         flags = flags.substring(1);
      }

      if (TextHelper.isEmpty(flags)) {
         flags = "rwxrwxrwx";
      }

      int octalFlags = 0;
      if (flags.length() == 9) {
         char[] bt = flags.toCharArray();
         if (bt[0] != '-') {
            octalFlags += 400;
         }

         if (bt[1] != '-') {
            octalFlags += 200;
         }

         // The lowercase s and t count as execute, while S and T mean the special bit without
         // execute. Either case sets 4000, 2000 or 1000 below.
         char owner = bt[2];
         if (owner != '-' && owner != 'S') {
            octalFlags += 100;
         }

         if (bt[3] != '-') {
            octalFlags += 40;
         }

         if (bt[4] != '-') {
            octalFlags += 20;
         }

         char group = bt[5];
         if (group != '-' && group != 'S') {
            octalFlags += 10;
         }

         if (bt[6] != '-') {
            octalFlags += 4;
         }

         if (bt[7] != '-') {
            octalFlags += 2;
         }

         char others = bt[8];
         if (others != '-' && others != 'T') {
            octalFlags++;
         }

         if (owner == 's' || owner == 'S') {
            octalFlags += 4000;
         }

         if (group == 's' || group == 'S') {
            octalFlags += 2000;
         }

         if (others == 't' || others == 'T') {
            octalFlags += 1000;
         }
      } else if (!flags.matches("[0-7]{3,4}")) {
         Logger3.warn("ROOT", "Wrong flags: " + flags);
      } else {
         // The digits are parsed as decimal, so "0755" gives 755, which is already the form
         // chmodFile writes.
         octalFlags = Integer.parseInt(flags);
      }

      return this.chmodFile(path, octalFlags, false);
   }

   /**
    * Reverses the digit sum from _addEntry by subtracting 4000, 2000 and 1000, then each owner,
    * group and other digit, so it expects digits 0-7 in decimal form. For example, 4755 sets
    * setuid, and 755 then gives rwx, r-x, r-x with the owner x shown as s: rwsr-xr-x. A special
    * bit without the matching execute bit shows as S or T.
    */
   public static String formatMode(int mode) {
      char[] chars = new char[]{'-', '-', '-', '-', '-', '-', '-', '-', '-'};
      int m = mode;
      boolean setuid = mode >= 4000;
      m = setuid ? mode - 4000 : mode;
      boolean setgid = m >= 2000;
      m = setgid ? m - 2000 : m;
      boolean sticky = m >= 1000;
      m = sticky ? m - 1000 : m;
      boolean ur = m >= 400;
      m = ur ? m - 400 : m;
      boolean uw = m >= 200;
      m = uw ? m - 200 : m;
      boolean ux = m >= 100;
      m = ux ? m - 100 : m;
      if (ur) {
         chars[0] = 'r';
      }

      if (uw) {
         chars[1] = 'w';
      }

      if (setuid) {
         if (ux) {
            chars[2] = 's';
         } else {
            chars[2] = 'S';
         }
      } else if (ux) {
         chars[2] = 'x';
      }

      boolean gr = m >= 40;
      m = gr ? m - 40 : m;
      boolean gw = m >= 20;
      m = gw ? m - 20 : m;
      boolean gx = m >= 10;
      m = gx ? m - 10 : m;
      if (gr) {
         chars[3] = 'r';
      }

      if (gw) {
         chars[4] = 'w';
      }

      if (setgid) {
         if (gx) {
            chars[5] = 's';
         } else {
            chars[5] = 'S';
         }
      } else if (gx) {
         chars[5] = 'x';
      }

      boolean or = m >= 4;
      m = or ? m - 4 : m;
      boolean ow = m >= 2;
      m = ow ? m - 2 : m;
      boolean ox = m >= 1;
      if (or) {
         chars[6] = 'r';
      }

      if (ow) {
         chars[7] = 'w';
      }

      if (sticky) {
         if (ox) {
            chars[8] = 't';
         } else {
            chars[8] = 'T';
         }
      } else if (ox) {
         chars[8] = 'x';
      }

      return String.valueOf(chars);
   }

   /**
    * Shorthand with a 6 s wait and no output capture.
    */
   public final boolean runOk(String command, String nonRecursivePath) {
      return this.runWaited(6000, command, nonRecursivePath, null, null);
   }

   /**
    * Sends one framed command and collects its reply, holding lock throughout. Stale bytes on both
    * streams are discarded first. The loop then waits for the first stdout byte while watching
    * stderr phrases, the timeout, thread interruption and process exit, and readUntilDone reads up
    * to the marker. The result is false on any of those stops, a trailing 00PS or a stderr phrase;
    * exceptions are logged and give false.
    */
   public final boolean execute(String command, StringBuilder userOut, StringBuilder userErr, int timeout) {
      long lastOutputMatched = -1L;
      Thread currentThread = Thread.currentThread();
      // A negative timeout means 6 s, and 0 means no limit on waiting for the first output.
      if (timeout < 0) {
         timeout = 6000;
      }

      // Callers may pass null, in which case local builders collect the text and it is dropped.
      StringBuilder output = userOut == null ? new StringBuilder() : userOut;
      StringBuilder errorOutput = userErr == null ? new StringBuilder() : userErr;

      synchronized (this.lock) {
         try {
            this.ensureState(this.stdoutReader);
            this.ensureState(this.stderrReader);
            this.stdinWriter.write(command);
            this.stdinWriter.flush();
            boolean failed = false;

            try {
               while (this.stdoutReader.available() <= 0) {
                  if (this.checkStderr(errorOutput)) {
                     failed = true;
                     break;
                  }

                  // The clock starts on the first idle pass, not when the command was written.
                  if (lastOutputMatched == -1L) {
                     lastOutputMatched = System.currentTimeMillis();
                  }

                  if (timeout > 0 && System.currentTimeMillis() - lastOutputMatched >= timeout) {
                     this.sendInterrupt();
                     Logger3.warn("ROOT", "TIMEOUT > " + (System.currentTimeMillis() - lastOutputMatched) + " ms");
                     failed = true;
                     break;
                  }

                  if (ThreadUtils.isInterrupted(currentThread)) {
                     this.sendInterrupt();
                     Logger3.warn("ROOT", "INTERRUPTED");
                     failed = true;
                     break;
                  }

                  boolean isDead = false;

                  try {
                     if (this.process != null) {
                        this.process.exitValue();
                     }

                     isDead = true;
                  } catch (IllegalThreadStateException stillRunning) {
                  }

                  // A dead process with nothing buffered ends the wait without marking failure;
                  // the later checks decide the result.
                  if (isDead && this.stdoutReader.available() <= 0) {
                     break;
                  }

                  long sleepTime = this.daemonMode ? 2L : 10L;

                  try {
                     Thread.sleep(sleepTime);
                  } catch (Throwable sleepError) {
                  }
               }
            } catch (Throwable waitError) {
               // Whatever arrived is still read up to the marker before rethrowing, so it does not
               // leak into the next reply.
               this.readUntilDone(output);
               throw waitError;
            }

            this.readUntilDone(output);
            if (failed) {
               return false;
            }
         } catch (Throwable execError) {
            this.sendInterrupt();
            AppLogger.errorFormat("ROOT", "EXEC", "Failed --> " + output.append(TextHelper.stackTrace(execError)));
            return false;
         }

         // Checked before the lock is released, on the output already cut at the marker.
         boolean systemError = output.toString().endsWith("00PS");

         try {
            // stderr is checked again after the reply, since errors can arrive after the first
            // stdout byte. A read error here is ignored.
            if (this.checkStderr(errorOutput)) {
               return false;
            }
         } catch (IOException stderrError) {
         }

         return !systemError;
      }
   }

   /**
    * Collects everything available in this call into one byte array before decoding, so a
    * multi-byte character split between 1024-byte chunks of the same call decodes correctly.
    */
   public final void readAvailable(BufferedInput input, StringBuilder stringBuilder) throws IOException {
      int bytesAvailable = input.available();
      if (bytesAvailable <= 0) {
         return;
      } else {
         synchronized (this.buffer) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while (bytesAvailable > 0) {
               int read = input.read(this.buffer, 0, Math.min(this.buffer.length, bytesAvailable));
               if (read < 0) {
                  break;
               }

               bytes.write(this.buffer, 0, read);
               bytesAvailable = input.available();
            }

            String part = new String(bytes.toByteArray(), CHARSET);
            stringBuilder.append(part);
         }
      }
   }

   /**
    * Discards whatever is buffered on the stream, so leftovers from an earlier command are not
    * read as the next reply.
    */
   public final void ensureState(BufferedInput bufferedInput) throws IOException {
      while (true) {
         int bytesAvailable = bufferedInput.available();
         if (bytesAvailable <= 0) {
            return;
         }

         int read = bufferedInput.read(this.buffer, 0, Math.min(this.buffer.length, bytesAvailable));
         if (read < 0) {
            return;
         }
      }
   }

   /**
    * Closes any previous process and starts params. Any stderr text present after a short pause
    * counts as failure and closes the process again. binary only labels the error log. The pause
    * is 100 ms for multi-part commands such as the su argument lists and 20 ms for a single
    * program.
    */
   public final boolean startProcess(String binary, String... params) {
      this.closeProcess();

      try {
         Logger.log("ROOT", "exec " + TextUtils.join(" ", params));
         this.process = Runtime.getRuntime().exec(params);
         long waitTime = params.length > 1 ? 100L : 20L;

         try {
            Thread.sleep(waitTime);
         } catch (Throwable sleepError) {
         }

         this.stdoutReader = new BufferedInput(this.process.getInputStream(), 32768);
         this.stderrReader = new BufferedInput(this.process.getErrorStream(), 1024);
         this.stdinWriter = new OutputStreamWriter(this.process.getOutputStream(), CHARSET);
         StringBuilder sb = new StringBuilder();
         if (this.stderrReader.available() > 0) {
            String errText;
            if (this.stderrReader.available() <= 0) {
               errText = "";
            } else {
               StringBuilder errSb = new StringBuilder();
               this.readAvailable(this.stderrReader, errSb);
               errText = errSb.toString().trim();
            }
            sb.append(errText);
         }

         if (sb.length() > 0) {
            throw new Exception(sb.toString());
         }

         return true;
      } catch (Throwable startError) {
         if (!TextHelper.isEmpty(binary)) {
            AppLogger.errorFormat("ROOT", binary + " > ", TextHelper.stackTrace(startError).trim());
         } else {
            AppLogger.errorFormat("ROOT", "PROCESS > ", TextHelper.stackTrace(startError).trim());
         }

         this.closeProcess();
         return false;
      }
   }

   /**
    * Appends new stderr text to output, then tests all of output, including text from earlier
    * checks in the same call, for a fixed list of failure phrases, ignoring case. Any match means
    * failure, for example "Permission denied" or "busy" inside a longer message.
    */
   public final boolean checkStderr(StringBuilder output) throws IOException {
      int oldSize = output.length();
      if (this.stderrReader.available() > 0) {
         this.readAvailable(this.stderrReader, output);
         String errorText;
         if (output.length() > oldSize) {
            errorText = output.substring(oldSize).trim();
            Logger3.warn("ROOT", "STD-ERR --> " + errorText);
         }
      }

      if (output.length() > 0) {
         String errorText = output.toString().toLowerCase(Locale.US);
         return errorText.contains("path does not exist") || errorText.contains("is read-only") || errorText.contains("bad system call") || errorText.contains("inaccessible or not found") || errorText.contains("no such file or directory") || errorText.contains("permission denied") || errorText.contains("operation not permitted") || errorText.contains("invalid argument") || errorText.contains("busy");
      } else {
         return false;
      }
   }

   /**
    * In daemon mode the daemon is sent exit first. daemonMode is cleared in every case, the
    * streams are closed, and the process is destroyed and dropped.
    */
   public final void closeProcess() {
      if (this.daemonMode && this.stdinWriter != null) {
         try {
            this.stdinWriter.write("exit\n");
            this.stdinWriter.flush();
         } catch (Throwable writeError) {
         }
      }

      this.daemonMode = false;
      IoUtils.closeQuietly(this.stdinWriter);
      IoUtils.closeQuietly(this.stdoutReader);
      IoUtils.closeQuietly(this.stderrReader);

      try {
         if (this.process != null) {
            this.process.exitValue();
         }
      } catch (IllegalThreadStateException stillRunning) {
      }

      if (this.process != null) {
         try {
            this.process.destroy();
         } catch (Throwable destroyError) {
         }
      }

      this.process = null;
   }

   /**
    * Starts the helper in daemon mode inside the current shell and sends ping. daemonMode is set
    * only if PONG shows up within 1 s, polling every 20 ms. isRooted calls it while holding lock,
    * after the su shell is up.
    */
   public final boolean startDaemon() {
      try {
         // Leftover stdout is discarded so only output after the ping is searched for PONG.
         this.ensureState(this.stdoutReader);
         String startCmd = "\"" + (String) this.helperConfig.helperPath + "\" --daemon\n";
         this.stdinWriter.write(startCmd);
         this.stdinWriter.flush();
         this.stdinWriter.write("ping\n");
         this.stdinWriter.flush();
         StringBuilder out = new StringBuilder();
         long start = System.currentTimeMillis();

         while (System.currentTimeMillis() - start < 1000L) {
            if (this.stdoutReader.available() > 0) {
               this.readAvailable(this.stdoutReader, out);
               if (out.indexOf("PONG") >= 0) {
                  this.daemonMode = true;
                  return true;
               }
            }

            try {
               Thread.sleep(20L);
            } catch (Throwable sleepError) {
            }
         }
      } catch (Throwable daemonError) {
         AppLogger.errorFormat("ROOT", "Failed to start daemon", daemonError);
      }

      this.daemonMode = false;
      return false;
   }

   /**
    * Remounts the mount holding path before a command. With auto-remount off, setMountState turns
    * the request into a read-only one. The value "0" targets /, /system, /vendor, /product,
    * /system_ext and every registered volume except types 5 and 6, with duplicates removed and
    * order kept. The isRooted call means the first such command also triggers the root switch.
    */
   public final void ensureMounted(String path) {
      if (!TextHelper.isEmpty(path) && this.isRooted()) {
         if (!"0".equals(path)) {
            MountEntry entry = AppImpl.volumeRegistry.getMountForPath(path);
            this.setMountState(entry, true, true);
         } else {
            Set<MountEntry> targets = new LinkedHashSet<>();

            for (String sys : new String[]{"/", "/system", "/vendor", "/product", "/system_ext"}) {
               MountEntry entry = AppImpl.volumeRegistry.getMountForPath(sys);
               if (entry != null) {
                  targets.add(entry);
               }
            }

            for (CallerInfo vol : (List<CallerInfo>) AppImpl.volumeRegistry.getVolumes(false)) {
               if (vol.type != 5 && vol.type != 6) {
                  MountEntry entry = AppImpl.volumeRegistry.getMountForPath(vol.path);
                  if (entry != null) {
                     targets.add(entry);
                  }
               }
            }

            for (MountEntry entry : targets) {
               this.setMountState(entry, true, true);
            }
         }
      }
   }

   /**
    * Remounts a mount read-write or read-only with mount -o remount and returns true only when
    * that command succeeded. It refuses null or typeless entries, fuse, sdcardfs and esdfs, and
    * requests that match the current state. For read-write it also refuses read-only or virtual
    * types, protected mount points and paths that failed before. It also refuses mounts writable
    * from the start, blacklisted paths and read-only for core system mounts.
    */
   @Override
   public final boolean setMountState(MountEntry info, boolean write, boolean toggleOnly) {
      if (info == null) {
         return false;
      } else {
         // With auto-remount off, toggle requests can only go read-only.
         if (toggleOnly && !AppImpl.settings.isAutoRemount()) {
            write = false;
         }

         String devType = info.fsType;
         if (devType == null) {
            return false;
         } else if (devType.equalsIgnoreCase("fuse") || devType.equalsIgnoreCase("sdcardfs") || devType.equalsIgnoreCase("esdfs")) {
            return false;
         } else if (info.writable == write) {
            return false;
         } else {
            if (write) {
               // Sistemas de archivos virtuales o de solo lectura
               if (devType.equalsIgnoreCase("erofs") || devType.equalsIgnoreCase("squashfs") || devType.equalsIgnoreCase("iso9660")
                     || devType.equalsIgnoreCase("romfs") || devType.equalsIgnoreCase("proc") || devType.equalsIgnoreCase("sysfs")
                     || devType.equalsIgnoreCase("devpts") || devType.equalsIgnoreCase("cgroup")
                     || devType.equalsIgnoreCase("cgroup2") || devType.equalsIgnoreCase("debugfs")
                     || devType.equalsIgnoreCase("tracefs") || devType.equalsIgnoreCase("configfs")
                     || devType.equalsIgnoreCase("pstore") || devType.equalsIgnoreCase("bpf")
                     || devType.equalsIgnoreCase("devtmpfs") || devType.equalsIgnoreCase("tmpfs")
                     || devType.equalsIgnoreCase("rootfs")) {
                  return false;
               }

               String point = info.mountPath;
               if ("/data".equals(point) || point.startsWith("/apex/") || point.startsWith("/proc/") || point.startsWith("/sys/") || point.startsWith("/dev/")) {
                  return false;
               }
            }

            // A mount that is writable without having been remounted here was writable from the
            // start, and it is never switched to read-only.
            if (info.writable && !info.remounted) {
               return false;
            } else {
               if (write) {
                  synchronized (this.mounts) {
                     // Failed paths are only checked for read-write requests; read-only requests
                     // are always attempted.
                     if (this.failedRemounts.contains(info.mountPath)) {
                        return false;
                     }
                  }
               }

               String fsOption = info.path;
               SettingsStore p = AppImpl.settings;
               // The blacklist is loaded lazily from the comma-separated blacklist_mounts
               // preference and cached on the settings object; a parse error leaves an empty list.
               if (p.blacklistMounts == null) {
                  try {
                     p.blacklistMounts = TextHelper.splitToList(',', 0, 0, p.prefs.getString("blacklist_mounts", ""));
                  } catch (Throwable settingsError) {
                     p.blacklistMounts = new ArrayList<>();
                     AppLogger.errorFormat("SETTINGS", "BLMP", TextHelper.stackTrace(settingsError));
                  }
               }

               for (Object bl : p.blacklistMounts) {
                  // info.path, not mountPath, is compared against each blacklisted entry.
                  if (VolumeRegistry.isUnderPath(fsOption, (String) bl)) {
                     return false;
                  }
               }

               String action = write ? "rw" : "ro";

               // Los puntos de montaje del sistema no se remontan como solo lectura
               if (!write) {
                     // Read-only requests for these paths are refused, so once remounted they stay
                     // writable and remain in mounts.
                     String respectivePath = info.path;

                     if ("/data".equals(respectivePath) ||
                         "/".equals(respectivePath) ||
                         "/system".equals(respectivePath) ||
                         "/vendor".equals(respectivePath) ||
                         "/product".equals(respectivePath) ||
                         "/system_ext".equals(respectivePath) ||
                         "/odm".equals(respectivePath) ||
                         "/oem".equals(respectivePath) ||
                         "/cache".equals(respectivePath) ||
                         "/metadata".equals(respectivePath) ||
                         "/persist".equals(respectivePath) ||
                         "/mnt/vendor/persist".equals(respectivePath) ||
                         "/efs".equals(respectivePath)) {
                         return false;
                     }
               }

               String cmd = "mount -o remount," + action + " \"" + escapeShell(info.mountPath) + "\"";
               // Runs through the helper with a 6 s limit.
               boolean success = this.runCommand(6000, cmd, (String) this.helperConfig.helperPath, null, null);
               if (success) {
                  synchronized (this.mounts) {
                     if (write) {
                       this.mounts.add(info);
                     } else {
                       this.mounts.remove(info);
                     }
                  }

                  // The flags on info and on the first registry entry with the same path are
                  // updated together. If no registry entry matches, info keeps its old flags.
                  for (MountEntry slave : (Collection<MountEntry>) AppImpl.volumeRegistry.mountsByPath.values()) {
                     if (slave.path.equals(info.path)) {
                        info.writable = write;
                        info.remounted = true;
                        slave.writable = write;
                        slave.remounted = true;
                        break;
                     }
                  }

                  Logger3.verbose("ROOT", "Remounted " + action + " " + info.mountPath);
               } else {
                  synchronized (this.mounts) {
                     // Recorded so later read-write requests for this mount point stop at the
                     // check above.
                     this.failedRemounts.add(info.mountPath);
                  }

                  Logger3.verbose("ROOT", "Couldn't remount " + action + " " + info.mountPath);
               }

               return success;
            }
         }
      }
   }
}
