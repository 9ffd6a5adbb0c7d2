/*
 * Computes hex digests of streams and byte arrays. getDigest keeps MessageDigest instances in a
 * LocalCache keyed by upper-case algorithm name and resets them on reuse. CRC-32, CRC-64 and MD4
 * are built directly, while QuickXor and DropBoxHash register their providers once. computeDigests
 * feeds one buffered read of a stream to several digests, and computeHashes formats each result as
 * zero-padded hex. On failure, interruption or a null stream, results come back as null, or as ""
 * from the single-hash helpers.
 */
package libs;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.String;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class HashUtils {
	public static MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException {
		// Upper-casing with Locale.ROOT makes "md5" and "MD5" share one cache entry whatever the
		// device locale.
		final String key = algorithm.toUpperCase(Locale.ROOT);

		final Map<String, MessageDigest> cache = (Map<String, MessageDigest>) digestCache.get();
		MessageDigest messageDigest = cache == null ? null : cache.get(key);

		if (messageDigest == null) {
			if ("CRC-32".equalsIgnoreCase(algorithm)) {
				messageDigest = new Crc32Digest();
			} else if ("CRC-64".equalsIgnoreCase(algorithm)) {
				messageDigest = new Crc64Digest();
			} else if ("MD4".equalsIgnoreCase(algorithm)) {
				messageDigest = new Md4Digest();
			} else {
				// Each custom provider is added to Security only on its first request, tracked by
				// the static fields, and then resolved through MessageDigest.getInstance.
				if ("QuickXor".equalsIgnoreCase(algorithm) && quickXorProvider == null) {
					Security.addProvider(quickXorProvider = new DigestAlgorithm());
				} else if ("DropBoxHash".equalsIgnoreCase(algorithm) && dropBoxProvider == null) {
					Security.addProvider(dropBoxProvider = new DropBoxHashProvider());
				}
				messageDigest = MessageDigest.getInstance(algorithm);
			}
			cache.put(key, messageDigest);
		} else {
			// A reused digest is reset so state from an earlier computation does not carry into
			// the new one.
			messageDigest.reset();
		}
		return messageDigest;
	}

	/**
	 * Every read chunk goes to all digests in order. Returns null if the thread is interrupted
	 * between reads or if anything throws. The stream is closed in every case, including the null
	 * check.
	 */
	public static MessageDigest[] computeDigests(final InputStream is, final int bufSize, final String... algorithms) {
		if (is == null) {
			IoUtils.closeQuietly(is);
			return null;
		}
		try {
			final MessageDigest[] out = new MessageDigest[algorithms.length];
			int index = 0;
			final Thread thisThread = Thread.currentThread();
			for (String algorithm : algorithms) {
				out[index++] = getDigest(algorithm);
			}
			final byte[] buffer = new byte[bufSize];
			int lastRead = 0;

			while (-1 != (lastRead = is.read(buffer))) {
				if (thisThread.isInterrupted()) {
					return null;
				}
				for (int k = 0, len = out.length; k < len; k++) {
					out[k].update(buffer, 0, lastRead);
				}
			}
			return out;
		} catch (Throwable th) {
			AppLogger.errorFormat("HashUtils", TextUtils.join("_", algorithms), StringUtils2.describeMessage(th));
		} finally {
			IoUtils.closeQuietly(is);
		}
		return null;
	}

	public static int uriHash(Uri uri) {
		return StringUtils2.hashString(uri.toString());
	}

	public static String hashBytes(final String method, final byte[] raw) {
		// Null or empty input gives "" without touching a digest.
		if (raw == null || raw.length == 0) {
			return "";
		}
		// The buffer is capped at 8192 bytes but shrinks to the array size for small inputs.
		return computeHash(new ByteStream(raw), Math.min(8192, raw.length), method);
	}

	/**
	 * Returns the first hash, or "" when computeHashes returns null or nothing.
	 */
	public static String computeHash(final InputStream is, final int bufferSize, final String algorithm) {
		final String[] hashes = computeHashes(is, bufferSize, algorithm);
		if (hashes != null && hashes.length > 0) {
			return hashes[0];
		}
		return "";
	}

	public static String[] computeHashes(final InputStream is, final int bufferSize, final String... algorithms) {
		try {
			final List<String> hashes = new ArrayList<String>(algorithms.length);

			final MessageDigest[] digests = computeDigests(is, bufferSize, algorithms);

			if (digests != null) {
				int digestSize = 0;

				for (MessageDigest digest : digests) {
					digestSize = digest.getDigestLength();

					// A zero-length digest would give a "%00x" format, so it is treated as an
					// error and the method returns null.
					if (digestSize == 0) {
						throw new Exception("digest len == 0 !!");
					}

					// The width is two hex characters per byte. A 4-byte CRC-32 gives "%08x", so a
					// value of 0x1a2b prints as "00001a2b". BigInteger with signum 1 keeps a high
					// first byte from turning the value negative.
					final String format = "%0" + (digestSize * 2) + "x";
					hashes.add(String.format(format, new BigInteger(1, digest.digest())));
				}

				return hashes.toArray(new String[0]);
			}
		} catch (Throwable th) {
			AppLogger.errorFormat("HashUtils", "HASHES", StringUtils2.describeMessage(th));
		}
		return null;
	}

	public static DropBoxHashProvider dropBoxProvider;
	public static DigestAlgorithm quickXorProvider;
	public static final LocalCache digestCache = new LocalCache((byte)2);
}
