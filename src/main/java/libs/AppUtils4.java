/*
 * Static process-wide state and helpers. The application context, package name and main-thread
 * handler are set or cached here, and screenSizeKey and packageName read appContext without a null
 * check, so it must be set before either is used. Besides small number, hex and boolean parsers, a
 * Huffman pair turns text into wrapped compressed text and back: compressString packs each byte's
 * code from the HuffmanCodec tables into bytes, and decompressString unwraps and decodes with
 * HuffmanCodec.decode. runWithTimeout runs a predicate on a worker thread and polls a flag shared
 * with it. Many methods are thin aliases that forward to one implementation.
 */
package libs;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract and made only of static members, so it is used without an instance.
 */
public abstract class AppUtils4 {
    public static final int apiLevel = DeviceInfo.getApiLevel();
    public static final ArrayList pendingItems = new ArrayList();
    public static final HashMap cache = new HashMap();
    public static final Charset defaultCharset = Charsets2.TEXT;
    /**
     * Read by screenSizeKey and packageName without a null check, so it must be set before they
     * run.
     */
    public static Context appContext = null;
    public static ContentResolver resolver = null;
    public static boolean ready = false;
    public static String versionName = null;
    public static int retryCount = 0;
    public static String packageNameCache = null;
    public static com.fenbemex.activities.BaseActivity mainActivity = null;
    /**
     * Volatile so a handler stored by one thread is seen by the others; mainHandler() fills it in
     * on first use when nothing has set it yet.
     */
    public static volatile Handler mainHandler = null;
    /** The application context; AppImpl sets it together with appContext. */
    public static Context context = null;
    /**
     * Aliases of defaultCharset and apiLevel under other names, fixed when the class loads.
     */
    public static final Charset charset = defaultCharset;
    public static final int sdkInt = apiLevel;
    /** Rough speed class of the device, 1 to 5, from its processor count. */
    public static final int performanceLevel = Math.max(1, Math.min(5, Runtime.getRuntime().availableProcessors() / 2));
    /** Intents that opened a content URI, by URI. */
    public static final HashMap uriIntents = new HashMap();
    /** All-files access is still to be asked for in this run (BrowseActivity.refreshGrid). */
    public static boolean requestAllFiles = true;

    /**
     * Returns -1, 0 or 1 by the usual ordering: compareLongs(3, 7) is -1, compareLongs(7, 7) is 0.
     */
    public static int compareLongs(long j, long j2) {
        if (j < j2) {
            return -1;
        }
        return j == j2 ? 0 : 1;
    }

    /**
     * Appends a decimal digit, value * 10 + digit, with saturation: 12 with digit 3 gives 123. Any
     * value above 922337203685477579 is treated as Long.MAX_VALUE, and the min caps the product at
     * 9223372036854775797, so adding a digit up to 9 stays below Long.MAX_VALUE.
     */
    public static long mulTenPlus(int digit, long value) {
        return Math.min(9223372036854775797L, value > 922337203685477579L ? Long.MAX_VALUE : value * 10) + digit;
    }

    /**
     * Argument order is low, high, value: clampInt(0, 10, 42) is 10 and clampInt(0, 10, -5) is 0;
     * the clamping is done on the long before the cast, so a long outside int range still lands in
     * [low, high].
     */
    public static int clampInt(int low, int high, long value) {
        return (int) Math.min(high, Math.max(value, low));
    }

    /**
     * If anything throws, including reading the length when the bytes come back null, the error is
     * logged and null is returned.
     */
    public static String compressString(String str) {
        byte[] bytesOrNull = StringUtils2.getBytesOrNull(str, defaultCharset);
        GrowableByteStream growableByteStream = null;
        try {
            growableByteStream = new GrowableByteStream(bytesOrNull.length);
            HuffmanNode huffmanNode = HuffmanCodec.instance.root;
            int length = bytesOrNull.length;
            // i walks the input bytes; j is a bit buffer whose low i2 bits have not been written
            // yet.
            int i = 0;
            long j = 0;
            int i2 = 0;
            while (i < length) {
                // Code and code length come from parallel tables indexed by the unsigned byte
                // value, and the code is shifted into the low end of the buffer.
                int i3 = 255 & bytesOrNull[i];
                int i4 = HuffmanCodec.CODES[i3];
                byte b = HuffmanCodec.CODE_LENGTHS[i3];
                j = (j << b) | i4;
                i2 += b;
                // Emits whole bytes from the top of the pending bits: with 6 bits pending and a
                // 3-bit code, i2 becomes 9, one byte j >> 1 is written and 1 bit stays pending.
                while (i2 >= 8) {
                    i2 -= 8;
                    growableByteStream.write((int) (j >> i2));
                }
                i++;
            }
            // With 3 bits left, j << 5 puts them at the top of the byte and 255 >>> 3, which is
            // 31, fills the low five bits.
            if (i2 > 0) {
                // pad the last byte with one bits
                growableByteStream.write((int) (j << (8 - i2)) | (255 >>> i2));
            }
            // The buffer is closed on both the success and the error path; decompressString passes
            // the same 10 to unwrapLines.
            String wrapLines = ThreadUtils.wrapLines(10, growableByteStream.toByteArray());
            IoUtils.closeQuietly(growableByteStream);
            return wrapLines;
        } catch (Throwable th) {
            try {
                AppLogger.errorFormat("GU", "COMPRESS_STRING", StringUtils.stackTraceOf(th));
                return null;
            } finally {
                IoUtils.closeQuietly(growableByteStream);
            }
        }
    }

    public static String decompressString(String str) {
        try {
            // Empty input comes back unchanged instead of being decoded.
            if (StringUtils2.isEmpty(str)) {
                return str;
            }
            // Any failure in unwrapping or decoding is logged and gives null.
            return new String(HuffmanCodec.decode(ThreadUtils.unwrapLines(10, str)), defaultCharset);
        } catch (Throwable th) {
            AppLogger.errorFormat("GU", "DECOMPRESS_STRING", StringUtils.stackTraceOf(th));
            return null;
        }
    }

    /**
     * Maps Android density values to resource qualifier suffixes, for example 480 gives "-xxhdpi";
     * -1 and -2 map to the smallest-width suffixes, and 0 gives an empty suffix.
     */
    public static String dpiSuffix(int i) {
        if (i == 160) {
            return "-mdpi";
        }
        if (i == 240) {
            return "-hdpi";
        }
        if (i == 320) {
            return "-xhdpi";
        }
        if (i == 480) {
            return "-xxhdpi";
        }
        if (i == 640) {
            return "-xxxhdpi";
        }
        if (i == 65534) {
            return "-anydpi";
        }
        if (i == 65535) {
            return "-nodpi";
        }
        if (i == -1) {
            return "-sw600dp";
        }
        if (i == -2) {
            return "-sw720dp";
        }
        if (i != 0) {
            return NumberText.joinWith(i, "-");
        }
        return "";
    }

    /**
     * Builds a key such as "1080×1920-xxhdpi" for a 1080 by 1920 screen at 480 dpi.
     */
    public static String screenSizeKey() {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "×" + displayMetrics.heightPixels + dpiSuffix(displayMetrics.densityDpi);
    }

    /**
     * Reads hex with an optional lowercase "0x" prefix: "0x1F" gives 31. Null or empty input gives
     * -1, non-hex text throws NumberFormatException from Long.parseLong, and the long is cut to
     * int, so "FFFFFFFF" also gives -1.
     */
    public static int parseHexInt(String str) {
        long j;
        if (str != null) {
            if (str.startsWith("0x")) {
                str = str.substring(2);
            }
            if (str.length() != 0) {
                j = Long.parseLong(str, 16);
            } else {
                j = -1;
            }
        } else {
            j = -1;
        }
        return (int) j;
    }

    /**
     * Null counts as 0; output is uppercase hex with a minus sign for negatives: 255 gives "FF",
     * -255 gives "-FF".
     */
    public static String toHexString(Integer num) {
        if (num == null) {
            num = 0;
        }
        return Integer.toString(num.intValue(), 16).toUpperCase(Locale.ROOT);
    }

    /**
     * Each call makes a new handler on the main looper; createHandler and newHandler forward here
     * as well.
     */
    public static Handler newMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static Handler createHandler() {
        return newMainHandler();
    }

    public static Handler newHandler() {
        return newMainHandler();
    }

    /** The shared handler of the main thread, made when AppImpl attaches its context. */
    public static Handler mainHandler() {
        // Created lazily on first request if nothing stored one earlier.
        if (mainHandler == null) {
            mainHandler = newMainHandler();
        }
        return mainHandler;
    }

    public static Handler handler() {
        return mainHandler();
    }

    public static Handler getMainHandler() {
        return mainHandler();
    }

    /** Makes sure the application's state is loaded, for components started on their own. */
    public static void init() {
        com.fenbemex.AppImpl.initialize();
    }

    public static String packageName() {
        // Cached after the first lookup, which needs appContext.
        if (StringUtils2.isEmpty(packageNameCache)) {
            packageNameCache = appContext.getPackageName();
        }
        return packageNameCache;
    }

    public static String getPackageName() {
        return packageName();
    }

    /**
     * Widens value and reuses clampInt, with the same low, high, value order.
     */
    public static int clamp(int low, int high, int value) {
        return clampInt(low, high, value);
    }

    /** Escapes a value for a '&amp;' and '|' separated list. */
    public static String encode(String str) {
        return android.net.Uri.encode(str);
    }

    public static String decode(String str) {
        return android.net.Uri.decode(str);
    }

    public static String formatInt(Integer num) {
        return toHexString(num);
    }

    public static int parseInteger(String str) {
        return parseHexInt(str);
    }

    /**
     * True only for "1" or, ignoring case, "yes" and "true"; null and anything else give false.
     */
    public static boolean parseBoolean(String str) {
        return "1".equals(str) || "yes".equalsIgnoreCase(str) || "true".equalsIgnoreCase(str);
    }

    /**
     * Returns the default i for empty or non-decimal text: parseIntOr(5, "12a") is 5,
     * parseIntOr(5, "12") is 12.
     */
    public static int parseIntOr(int i, String str) {
        try {
            return StringUtils2.isEmpty(str) ? i : Integer.parseInt(str);
        } catch (NumberFormatException unused) {
            return i;
        }
    }

    public static int parseInt(int i, String str) {
        return parseIntOr(i, str);
    }

    public static long parseLong(long j, String str) {
        return parseLongOr(j, str);
    }

    /**
     * Same rules as parseIntOr, for longs.
     */
    public static long parseLongOr(long j, String str) {
        try {
            return StringUtils2.isEmpty(str) ? j : Long.parseLong(str);
        } catch (NumberFormatException unused) {
            return j;
        }
    }

    /**
     * Runs the predicate in a DispatchTask on a new thread and polls the flag handed to it every
     * 30 ms for up to 4500 ms; returns true only if the flag was set within that time. On timeout
     * the worker thread is left running.
     */
    public static boolean runWithTimeout(VarargsPredicate predicate) {
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        InterruptibleThread interruptibleThread = new InterruptibleThread(new DispatchTask(predicate, atomicBoolean, (byte) 10));
        interruptibleThread.start();
        long currentTimeMillis = java.lang.System.currentTimeMillis();
        while (!atomicBoolean.get() && java.lang.System.currentTimeMillis() - currentTimeMillis < 4500) {
            try {
                // Math.min always yields 30, the poll interval; interruptions are swallowed so the
                // wait continues.
                Thread.sleep(Math.min(30L, 4500L));
            } catch (Throwable unused) {
            }
        }
        return atomicBoolean.get();
    }
}
