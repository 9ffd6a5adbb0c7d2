package libs;

import android.util.Log;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * Shared helpers: the protocol log with numbered levels, arithmetic on little-endian 32-bit and
 * 64-bit limbs (with the P-256 field, whose prime is PRIME_LIMBS), and FAT (DOS) dates and times.
 */
public final class LimbOps {
	public static final String TAG = "Ssh";

	/** Levels at or below this one are logged: 1 none, 2 error, 3 warn, 4 info, 5 debug, 6 trace. */
	public static volatile int level = 3;

	/** The P-256 prime, least significant limb first. */
	public static final int[] PRIME_LIMBS = {-1, -1, -1, 0, 0, 0, 1, -1};
	private static final BigInteger P256 = toBigInteger(PRIME_LIMBS);

	private LimbOps() {
	}

	// ---- log

	private static final ConfigStore CONFIG = new ConfigStore();

	/** The shared settings of the SSH code. */
	public static ConfigStore getConfig() {
		return CONFIG;
	}

	public static boolean isLoggable(int lvl) {
		return lvl <= level;
	}

	public static boolean isEnabled(int lvl) {
		return isLoggable(lvl);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(int lvl, String message) {
		log(lvl, message, null);
	}

	public static void log(int lvl, String message, Throwable e) {
		Log.println(lvl <= 2 ? Log.ERROR : lvl == 3 ? Log.WARN : lvl == 4 ? Log.INFO : Log.DEBUG, TAG,
				e == null ? message : message + '\n' + Log.getStackTraceString(e));
	}

	public static void i(String message) {
		Log.i(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void logWarning(String message) {
		if (isLoggable(3)) {
			Log.w(TAG, message);
		}
	}

	public static void logError(int lvl, String message, Throwable e) {
		if (isLoggable(lvl)) {
			log(lvl, message, e);
		}
	}

	public static void logThrowable(int lvl, String message, Throwable e) {
		logError(lvl, message, e);
	}

	// ---- 32-bit limbs, least significant first

	public static BigInteger toBigInteger(int[] x) {
		byte[] bs = new byte[x.length * 4];
		for (int i = 0; i < x.length; ++i) {
			int v = x[x.length - 1 - i];
			bs[i * 4] = (byte) (v >>> 24);
			bs[i * 4 + 1] = (byte) (v >>> 16);
			bs[i * 4 + 2] = (byte) (v >>> 8);
			bs[i * 4 + 3] = (byte) v;
		}
		return new BigInteger(1, bs);
	}

	private static void toLimbs(BigInteger v, int[] z) {
		for (int i = 0; i < z.length; ++i) {
			z[i] = v.intValue();
			v = v.shiftRight(32);
		}
	}

	public static boolean isZero(int[] x) {
		for (int v : x) {
			if (v != 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isOne(int[] x) {
		if (x[0] != 1) {
			return false;
		}
		for (int i = 1; i < x.length; ++i) {
			if (x[i] != 0) {
				return false;
			}
		}
		return true;
	}

	public static boolean isEqual(int[] x, int[] y) {
		return java.util.Arrays.equals(x, y);
	}

	/** Unsigned x >= y, over y's length. */
	public static boolean isGreaterOrEqual(int[] x, int[] y) {
		for (int i = y.length - 1; i >= 0; --i) {
			int a = x[i] ^ Integer.MIN_VALUE, b = y[i] ^ Integer.MIN_VALUE;
			if (a < b) {
				return false;
			}
			if (a > b) {
				return true;
			}
		}
		return true;
	}

	public static boolean isAtLeast(int[] x, int[] y) {
		return isGreaterOrEqual(x, y);
	}

	public static int lowestBit(int[] x) {
		return x[0] & 1;
	}

	/** z = x + y; returns the carry out. */
	public static int add(int[] x, int[] y, int[] z) {
		long c = 0;
		for (int i = 0; i < z.length; ++i) {
			c += (x[i] & 0xFFFFFFFFL) + (y[i] & 0xFFFFFFFFL);
			z[i] = (int) c;
			c >>>= 32;
		}
		return (int) c;
	}

	public static int addLimbs(int[] x, int[] y, int[] z) {
		return add(x, y, z);
	}

	/** z = x - y; returns -1 on a borrow out, else 0. */
	public static int subtract(int[] x, int[] y, int[] z) {
		long c = 0;
		for (int i = 0; i < z.length; ++i) {
			c += (x[i] & 0xFFFFFFFFL) - (y[i] & 0xFFFFFFFFL);
			z[i] = (int) c;
			c >>= 32;
		}
		return (int) c;
	}

	/** z -= x; returns -1 on a borrow out, else 0. */
	public static int subtractFrom(int[] x, int[] z) {
		return subtract(z, x, z);
	}

	/** zz = x * x, twice as many limbs. */
	public static void expandLimbs(int[] x, int[] zz) {
		FieldElement.squareWide(x, zz);
	}

	/** zz = x * y, twice as many limbs. */
	public static void mulLimbs(int[] x, int[] y, int[] zz) {
		FieldElement.multiplyWide(x, y, zz);
	}

	// ---- the P-256 field

	/** z -= p, after a sum that reached or passed p. */
	public static void reduce(int[] z) {
		subtract(z, PRIME_LIMBS, z);
	}

	/** z = x - y mod p. */
	public static void subMod(int[] x, int[] y, int[] z) {
		if (subtract(x, y, z) != 0) {
			add(z, PRIME_LIMBS, z);
		}
	}

	/** z = x * y mod p. */
	public static void multiply(int[] x, int[] y, int[] z) {
		toLimbs(toBigInteger(x).multiply(toBigInteger(y)).mod(P256), z);
	}

	/** z = x * x mod p. */
	public static void square(int[] x, int[] z) {
		multiply(x, x, z);
	}

	/** z = x^(2^n) mod p. */
	public static void squareN(int n, int[] x, int[] z) {
		BigInteger v = toBigInteger(x);
		for (int i = 0; i < n; ++i) {
			v = v.multiply(v).mod(P256);
		}
		toLimbs(v, z);
	}

	// ---- 64-bit limbs, least significant first (binary fields up to 192 bits)

	public static long[] fromBigInteger(BigInteger x) {
		if (x.signum() < 0 || x.bitLength() > 192) {
			throw new IllegalArgumentException();
		}
		long[] z = new long[3];
		for (int i = 0; i < 3; ++i) {
			z[i] = x.longValue();
			x = x.shiftRight(64);
		}
		return z;
	}

	public static boolean isZero(long[] x) {
		for (long v : x) {
			if (v != 0) {
				return false;
			}
		}
		return true;
	}

	public static BigInteger toBigInteger(long[] x) {
		byte[] bs = new byte[x.length * 8];
		for (int i = 0; i < x.length; ++i) {
			long v = x[x.length - 1 - i];
			for (int j = 0; j < 8; ++j) {
				bs[i * 8 + j] = (byte) (v >>> (56 - 8 * j));
			}
		}
		return new BigInteger(1, bs);
	}

	/** Number of non-zero digits in the non-adjacent form of k. */
	public static int nafWeight(BigInteger k) {
		if (k.signum() == 0) {
			return 0;
		}
		return k.shiftLeft(1).add(k).xor(k).bitCount();
	}

	// ---- FAT dates and times, in local time

	/** DOS date: years since 1980 in bits 9-15, month in 5-8, day in 0-4. */
	public static int encodeDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return ((c.get(Calendar.YEAR) - 1980) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
	}

	public static int toDosDate(long millis) {
		return encodeDate(millis);
	}

	/** DOS time: hours in bits 11-15, minutes in 5-10, seconds / 2 in 0-4. */
	public static int encodeTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
	}

	public static long decodeDateTime(int date, int time) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(1980 + ((date >> 9) & 0x7F), ((date >> 5) & 0x0F) - 1, date & 0x1F,
				(time >> 11) & 0x1F, (time >> 5) & 0x3F, (time & 0x1F) * 2);
		return c.getTimeInMillis();
	}

	public static long toMillis(int date, int time) {
		return decodeDateTime(date, time);
	}

	/**
	 * Reads SubStation Alpha (.ssa/.ass) subtitles: the Dialogue lines of [Events], with their
	 * Start, End and Text columns named by the Format line; override blocks {...} are dropped,
	 * \N and \n become "<br />" and \h a space.
	 */
	public static SubtitleDocument parseAss(PeekStream in, java.nio.charset.Charset charset) {
		SubtitleDocument document = new SubtitleDocument();
		Thread thread = Thread.currentThread();
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, charset));
			boolean events = false;
			int startColumn = 1;
			int endColumn = 2;
			int columns = 10;
			String line;
			while ((line = reader.readLine()) != null) {
				if (thread.isInterrupted()) {
					return null;
				}
				line = line.replace("\ufeff", "").trim();
				if (line.startsWith("[")) {
					events = line.equalsIgnoreCase("[Events]");
				} else if (events && line.regionMatches(true, 0, "Format:", 0, 7)) {
					String[] names = line.substring(7).split(",");
					columns = names.length;
					for (int i = 0; i < names.length; i++) {
						String name = names[i].trim();
						if (name.equalsIgnoreCase("Start")) {
							startColumn = i;
						} else if (name.equalsIgnoreCase("End")) {
							endColumn = i;
						}
					}
				} else if (events && line.regionMatches(true, 0, "Dialogue:", 0, 9)) {
					// Text is the last column and may itself hold commas.
					String[] values = line.substring(9).split(",", columns);
					if (values.length < columns) {
						document.warnings = document.warnings + "Skipped line: " + line + "\n\n";
						continue;
					}
					Chapter caption = new Chapter();
					caption.start = new CommandStatus(ByteReader.parseClock(values[startColumn]));
					caption.end = new CommandStatus(ByteReader.parseClock(values[endColumn]));
					String text = values[columns - 1].replaceAll("\\{[^}]*\\}", "").replace("\\N", "<br />").replace("\\n", "<br />").replace("\\h", " ");
					ByteReader.addCaption(document, caption, text);
				}
			}
			return document;
		} catch (Exception e) {
			document.warnings = document.warnings + e + "\n\n";
			return document;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}
}
