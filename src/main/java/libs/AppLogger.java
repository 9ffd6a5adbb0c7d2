/*
 * Sends each log call to Android logcat and, when logging is enabled in app storage, also offers a
 * LogEntry to a shared queue, counting it in enqueuedCount and pendingCount. initLogFile picks the
 * log directory, trims old log files, opens writer in append mode and, for a new file, writes a
 * boxed header describing the build and device. startThread launches the daemon worker at most
 * once. closeAsync hands writer off to a new daemon thread, while waitAndClose first waits up to
 * about two seconds for pendingCount to drain and then closes writer itself; both do this under
 * lock and leave writer null. The many short public methods are level-specific entry points that
 * lead into enqueue, logFormatted or log.
 */
package libs;

import android.os.Build;
import android.util.Log;

import com.fenbemex.AppImpl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AppLogger {
	/**
	 * Shared across threads and volatile, so any thread reading it sees the latest assignment,
	 * including the null set by closeAsync and waitAndClose.
	 */
	public static volatile BufferedWriter writer;
	public static int fileId;
	public static final long startTime = System.currentTimeMillis();
	/**
	 * Guards replacing or closing writer and starting worker; waitAndClose also waits on this
	 * monitor, and wait releases it during each pause.
	 */
	public static final Object lock = new Object();
	public static final AtomicInteger enqueuedCount = new AtomicInteger(0);
	/**
	 * Raised once per accepted entry in enqueue; waitAndClose keeps waiting while it is above
	 * zero.
	 */
	public static final AtomicInteger pendingCount = new AtomicInteger(0);
	/**
	 * Created without a capacity, so it is bounded only by Integer.MAX_VALUE and offer in enqueue
	 * does not run out of room in practice.
	 */
	public static final LinkedBlockingQueue queue = new LinkedBlockingQueue<>();
	public static final InterruptibleThread worker;

	static {
		Codec logTask = new Codec((byte)7);
		worker = new InterruptibleThread(logTask, "MiXLogThread");
	}

	/**
	 * Does nothing when logging is disabled, so the tagged methods still reach logcat but not the
	 * queue. Both counters rise before the offer, so pendingCount already includes an entry by the
	 * time it appears in queue.
	 */
	public static void enqueue(String str, String str2, String str3, Throwable th) {
		if (AppImpl.storage.isEnableLogging()) {
			pendingCount.incrementAndGet();
			enqueuedCount.incrementAndGet();
			queue.offer(new LogEntry(str, str2, str3, th));
		}
	}

	/**
	 * Takes writer and sets the field to null at once under lock, then passes the detached writer
	 * to an ActionRunnable2 task on a new daemon thread, so the caller does not wait for that
	 * task. Does nothing when writer is already null.
	 */
	public static void closeAsync() {
		Object obj = lock;
		synchronized (obj) {
			if (writer != null) {
				BufferedWriter current = writer;
				writer = null;
				ActionRunnable2 closeTask = new ActionRunnable2(current, (byte) 12);
				InterruptibleThread thread = new InterruptibleThread(closeTask);
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * Polls every 100 ms while pendingCount is above zero, for at most about 2000 ms; an interrupt
	 * ends the wait early. writer is then closed quietly and cleared whether or not the count
	 * reached zero.
	 */
	public static void waitAndClose() {
		Object obj = lock;
		synchronized (obj) {
			long currentTimeMillis = System.currentTimeMillis();
			while (pendingCount.get() > 0 && System.currentTimeMillis() - currentTimeMillis < 2000) {
				try {
					// wait gives up lock for the pause, so other code synchronizing on lock can
					// run meanwhile.
					obj.wait(100L);
					continue;
				} catch (InterruptedException interruptedException) {
				}
				break;
			}
			if (writer != null) {
				IoUtils.closeQuietly(writer);
				writer = null;
			}
		}
	}

	public static void debugDefault(String str) {
		debugTagged("MiX", str);
	}

	public static void debugTagged(String str, String str2) {
		Log.d(str, str2);
		enqueue("D", str, str2, null);
	}

	public static void debugFormat(String str, String str2, Object... objArr) {
		logFormatted("D", str, str2, objArr);
	}

	/**
	 * Unlike the plain tagged methods, this returns before touching logcat when logging is
	 * disabled. tag is the level letter and delimiter is passed as the logcat tag; an unknown
	 * letter goes to Log.d but is queued with its own letter.
	 */
	public static void logFormatted(String tag, String delimiter, String template, Object... args) {
		if (!AppImpl.storage.isEnableLogging()) {
			return;
		}
		String formatted = formatMessage(template, args);
		switch (tag) {
			case "I":
				Log.i(delimiter, formatted);
				break;
			case "W":
				Log.w(delimiter, formatted);
				break;
			case "D":
				Log.d(delimiter, formatted);
				break;
			case "E":
				Log.e(delimiter, formatted);
				break;
			case "V":
				Log.v(delimiter, formatted);
				break;
			default:
				Log.d(delimiter, formatted);
				break;
		}
		enqueue(tag, delimiter, formatted, null);
	}

	public static void errorDefault(String str) {
		errorTagged("MiX", str);
	}

	public static void errorTagged(String str, String str2) {
		Log.e(str, str2);
		enqueue("E", str, str2, null);
	}

	public static void errorWithThrowable(String tag, String message, Throwable exception) {
		Log.e(tag, message, exception);
		enqueue("E", tag, message, exception);
	}

	public static void errorFormat(String str, String str2, Object... objArr) {
		logFormatted("E", str, str2, objArr);
	}

	public static void errorThrowable(String str, Throwable th) {
		errorWithThrowable(str, "", th);
	}

	public static void errorDefaultThrowable(Throwable th) {
		errorWithThrowable("MiX", "", th);
	}

	/**
	 * With no args the format comes back unchanged. Otherwise the format is split at each "{}",
	 * and each piece is followed by a space and then, while args remain, the next arg and a space;
	 * extra args are dropped. If the split of a format without "{}" yields the whole format,
	 * "Saved" with arg "x" gives "Saved x ".
	 */
	public static String formatMessage(String format, Object... args) {
		StringBuilder result = new StringBuilder();
		if (args.length > 0) {
			String[] parts = StringUtils2.splitCached(format, 0, "\\{\\}");
			int argIndex = 0;
			for (String part : parts) {
				result.append(part);
				result.append(" ");
				if (argIndex < args.length) {
					result.append(args[argIndex]);
					result.append(" ");
				}
				argIndex++;
			}
		} else {
			result = new StringBuilder(format);
		}
		return result.toString();
	}

	/**
	 * Returns null when listFiles does, as for a missing directory; otherwise the matching files
	 * in the order set by SortComparator mode 3.
	 */
	public static File[] listLogFiles(File directory) {
		java.io.File[] files = directory.listFiles(new LogFileFilter());
		if (files != null) {
			Arrays.sort(files, new SortComparator((byte)3));
		}
		return files;
	}

	/**
	 * Prefers the LOG_PATH setting, creating that directory when create is true, but uses it only
	 * if it then is a writable directory; otherwise falls back to getFilesFile("logs"). With
	 * create false the returned directory may not exist.
	 */
	public static File resolveLogDir(boolean create) {
		String path = AppImpl.storage.getString("LOG_PATH", "");
		File dir = null;
		if (!StringUtils2.isEmpty(path)) {
			File customDir = new File(path);
			if (create && !customDir.exists()) {
				if (!customDir.mkdir()) {
					customDir.mkdirs();
				}
				SdFileSystem.markHidden(customDir, false);
			}
			if (customDir.isDirectory() && customDir.canWrite()) {
				dir = customDir;
			}
		}
		if (dir == null) {
			dir = AppUtils2.getFilesFile("logs");
			if (create && !dir.exists()) {
				if (!dir.mkdir()) {
					dir.mkdirs();
				}
				SdFileSystem.markHidden(dir, false);
			}
		}
		return dir;
	}

	public static void infoTagged(String str, String str2) {
		Log.i(str, str2);
		enqueue("I", str, str2, null);
	}

	public static void infoFormat(String str, String str2, Object... objArr) {
		logFormatted("I", str, str2, objArr);
	}

	/**
	 * Skipped when logging is disabled. The NEW check makes repeat calls harmless, since
	 * Thread.start throws on a thread that was already started; a worker that has ended is not
	 * restarted.
	 */
	public static void startThread() {
		if (!AppImpl.storage.isEnableLogging()) {
			return;
		}
		Object obj = lock;
		synchronized (obj) {
			InterruptibleThread thread = worker;
			if (thread.getState() == Thread.State.NEW) {
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * The file name joins the version code with startTime, fixed when the class loads and
	 * formatted to the minute, so repeated calls in one process target the same file and append to
	 * it. Any failure is only reported to logcat.
	 */
	public static void initLogFile() {
		try {
			File logDir = resolveLogDir(true);
			String versionTag = "-B" + PackageHelper.getOwnVersionCode();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", LocaleHelper.systemLocale);
			File logFile = new File(logDir, "MiX" + versionTag + "_" + dateFormat.format(Long.valueOf(startTime)) + ".log");
			fileId = StringUtils2.hashString(logFile.getPath());
			// Checked before FileWriter creates the file; it decides both whether old files are
			// trimmed and whether the header is written.
			boolean existedBeforeOpen = logFile.exists();
			if (!existedBeforeOpen) {
				try {
					File[] oldFiles = listLogFiles(logDir);
					if (oldFiles != null && oldFiles.length > 0) {
						String maxLogFilesStr = AppImpl.storage.getString("MAX_LOG_FILES", "4");
						// One less than the MAX_LOG_FILES setting, which defaults to "4", leaving
						// room for the new file. With 4 and six existing files, indexes 3 to 5 of
						// the sorted list are deleted and three are kept. Failures here are
						// ignored so the file still opens.
						int maxLogFiles = AppUtils4.parseIntOr(4, maxLogFilesStr) - 1;
						for (int i = maxLogFiles; i < oldFiles.length; i++) {
							SdFileSystem.deleteFile(oldFiles[i], false);
						}
					}
				} catch (Throwable ignored) {
				}
			}
			// Append mode, so reopening an existing file keeps its earlier entries.
			writer = new BufferedWriter(new FileWriter(logFile, true));
			SdFileSystem.markHidden(logFile, false);
			if (!existedBeforeOpen) {
				BufferedWriter w = writer;
				String fileName = logFile.getName();
				String headerLine = " " + fileName;
				String pkgName = PackageHelper.getOwnVersionName();
				String versionLabel = " FenbeMex v" + pkgName + versionTag + " ";
				String deviceModel = DeviceUtils.getDeviceName();
				String brand = Build.BRAND;
				String capitalizedBrand = StringUtils2.capitalizeWords(brand);
				String androidTarget = " Device: " + deviceModel + ", Brand: " + capitalizedBrand;
				int osVersion = DeviceInfo.getSdkVersion();
				String sdkIntStr = "" + osVersion;
				int sdkInt = Integer.parseInt(sdkIntStr);
				String androidName = DeviceInfo.getReleaseName(sdkInt).concat(DeviceInfo.getApiSuffix(sdkIntStr));
				String androidFull = " Android Target: " + androidName;
				String densityLabel = AppUtils4.screenSizeKey();
				String displayInfo = " Display: " + densityLabel;
				String[] abis = DeviceUtils.getAbis();
				String[] deviceAbis = abis;
				String cpuAbi = deviceAbis.length > 0 ? " CPU ABI: " + deviceAbis[0] : null;
				// The widest line, including the version label in the top border, sets the width
				// so no row overflows the box.
				int maxLen = Math.max(Math.max(Math.max(Math.max(headerLine.length(), versionLabel.length()), androidTarget.length()), androidFull.length()), displayInfo.length());
				if (cpuAbi != null) {
					maxLen = Math.max(maxLen, cpuAbi.length());
				}
				// Each box row has boxWidth characters between its corners. With maxLen 30,
				// boxWidth is 32: the top row holds one dash, the label and 32 - label length - 1
				// more dashes, and writeBoxLine pads each row to 32 too.
				int boxWidth = maxLen + 2;
				w.write("\u250c\u2500");
				w.write(versionLabel);
				BufferedWriter bw = w;
				int remainingDashes = boxWidth - versionLabel.length() - 1;
				int counter = 0;
				while (true) {
					if (counter >= remainingDashes) {
						break;
					}
					bw.write("\u2500");
					counter++;
				}
				bw.write("\u2510");
				bw.newLine();
				writeBoxLine(w, headerLine, boxWidth);
				writeBoxLine(w, androidTarget, boxWidth);
				writeBoxLine(w, androidFull, boxWidth);
				writeBoxLine(w, displayInfo, boxWidth);
				if (cpuAbi != null) {
					writeBoxLine(w, cpuAbi, boxWidth);
				}
				w.write("\u2514");
				BufferedWriter bw2 = w;
				int counter2 = 0;
				while (true) {
					if (counter2 >= boxWidth) {
						break;
					}
					bw2.write("\u2500");
					counter2++;
				}
				bw2.write("\u2518");
				bw2.newLine();
				bw2.newLine();
				bw2.flush();
			}
		} catch (Throwable t) {
			Log.e("MiX", "Failed to init log file", t);
		}
	}

	public static void warnTagged(String str, String str2) {
		Log.w(str, str2);
		enqueue("W", str, str2, null);
	}

	public static void warnFormat(String str, String str2, Object... objArr) {
		logFormatted("W", str, str2, objArr);
	}

	/**
	 * Writes "│ ", the content, boxWidth - length - 2 spaces and " │", so the inner width is
	 * boxWidth; content longer than boxWidth - 2 gets no padding.
	 */
	public static void writeBoxLine(BufferedWriter writer, String content, int boxWidth) throws IOException {
		writer.write("\u2502 ");
		writer.write(content);
		BufferedWriter bw = writer;
		int paddingLength = boxWidth - content.length() - 2;
		int counter = 0;
		while (true) {
			if (counter >= paddingLength) {
				break;
			}
			bw.write(" ");
			counter++;
		}
		bw.write(" \u2502");
		bw.newLine();
	}

	public static void wtfTagged(String str, String str2) {
		Log.wtf(str, str2);
		enqueue("WTF", str, str2, null);
	}

	// ---- The same logging under the names other files call it by. A call with a key logs
	// "key message", as errorFormat does.

	public static void error(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void logError(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void reportTagged(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void logErrorMessage(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void errorText(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void errorWithTrace(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void errorContext(String tag, String key, String message) {
		errorFormat(tag, key, message);
	}

	public static void error(String tag, String message) {
		errorTagged(tag, message);
	}

	public static void exception(String tag, String message) {
		errorTagged(tag, message);
	}

	public static void error(Throwable th) {
		errorDefaultThrowable(th);
	}

	public static void log(String tag, Throwable th) {
		errorThrowable(tag, th);
	}

	public static void logThrowable(String tag, Throwable th) {
		errorThrowable(tag, th);
	}

	public static void logThrowable(String tag, String message, Throwable th) {
		errorWithThrowable(tag, message, th);
	}

	public static void info(String tag, String message) {
		infoTagged(tag, message);
	}

	public static void i(String tag, String message) {
		infoTagged(tag, message);
	}

	public static void success(String tag, String key, String message) {
		infoFormat(tag, key, message);
	}

	public static void debug(String tag, String message) {
		debugTagged(tag, message);
	}

	public static void log(String message) {
		debugDefault(message);
	}

	public static void logTagged(String tag, String message) {
		debugTagged(tag, message);
	}

	public static void logTagged(String tag, String key, String message) {
		debugFormat(tag, key, message);
	}

	public static void debugKeyValue(String tag, String key, String value) {
		debugFormat(tag, key, value);
	}

	public static void warn(String tag, String message) {
		warnTagged(tag, message);
	}

	public static void warn(String tag, String key, String message) {
		warnFormat(tag, key, message);
	}

	public static void verboseTagged(String tag, String message) {
		Log.v(tag, message);
		enqueue("V", tag, message, null);
	}

	public static void verbose(String tag, String message) {
		verboseTagged(tag, message);
	}

	/** Logs at level ("V", "D", "I", "W", "E" or "WTF"; others count as "D"), with th's trace. */
	public static void log(String level, String tag, String message, Throwable th) {
		int priority;
		switch (level) {
			case "V":
				priority = Log.VERBOSE;
				break;
			case "I":
				priority = Log.INFO;
				break;
			case "W":
				priority = Log.WARN;
				break;
			case "E":
				priority = Log.ERROR;
				break;
			case "WTF":
				priority = Log.ASSERT;
				break;
			default:
				priority = Log.DEBUG;
				break;
		}
		// Only the logcat line carries the stack trace text; the queue gets the plain message and
		// the Throwable separately.
		Log.println(priority, tag, th == null ? message : message + '\n' + Log.getStackTraceString(th));
		enqueue(level, tag, message, th);
	}

	public static void write(String level, String tag, String message, Throwable th) {
		log(level, tag, message, th);
	}
}
