/*
 * Loads an add-on's command class and calls its methods by reflection, and separately decodes and
 * checks encrypted file names for a crypto volume. The no-argument constructor resolves the add-on
 * from getConfig. When the APK is present, it extracts native libraries for the first ABI and
 * builds or reuses a DexClassLoader cached on the Addon. Otherwise it loads from the installed
 * package's context. host and commandClass hold either that context and class, which invokeMethod
 * uses, or a CryptoVolume and path, which decryptFilename uses, so each method needs the matching
 * constructor.
 */
package libs;

import dalvik.system.DexClassLoader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Mac;

public abstract class BaseAddon {
	/**
	 * Either a Context, possibly null, from the no-argument constructor, or a CryptoVolume from
	 * the three-argument one.
	 */
	public final java.lang.Object host;
	/**
	 * Either the loaded command Class or the volume path String; both are Serializable.
	 */
	public final Serializable commandClass;

	public BaseAddon() {
		java.lang.Object obj = null;
		Serializable cls = null;
		try {

			Addon addon = getConfig();
			java.io.File apk = addon.apkFile;
			java.io.File dir = addon.installDir;

			// A compatible add-on, or one that checkInstalled rejects, leaves both fields null.
			if (addon.compatible) {
				obj = null;
			} else if (addon.checkInstalled(null)) {

				if (addon.apkPresent) {
					obj = AppUtils4.appContext;

					try {
						java.lang.String[] names;
						// Libraries are extracted only when dir is not a directory or lists
						// nothing, so files already on disk are reused. Extraction errors are
						// logged, and class loading still goes ahead.
						if (!ThreadUtils.isDirectory(dir)
								|| (dir.list() == null)
								|| ((names = dir.list()) == null)
								|| (names.length <= 0)) {
							// load libs
							java.lang.String abi = DeviceUtils.getAbis()[0];

							// An armeabi device reads libraries from the lib/armeabi-v7a folder
							// instead.
							if ("armeabi".equalsIgnoreCase(abi)) {
								abi = "armeabi-v7a";
							}

							java.lang.String abiFolder = "lib/" + abi;
							AppLogger.debugFormat("BaseAddon", "APK_LIB_PATH", abiFolder);

							dir.mkdirs();
							extractLibs(apk, dir.getPath(), abiFolder);
						}
					} catch (Throwable th) {
						AppLogger.errorFormat("BaseAddon", "ADD_LIB", StringUtils2.toLogMessage(th));
					}

					DexClassLoader classLoader = addon.classLoader;

					// The loader is built on first use and stored on the Addon, so later instances
					// that get the same Addon reuse it.
					if (classLoader == null) {
						// When isWorkEnabled is true, the shared addons directory is created if
						// needed and marked read-only before the loader gets its path.
						if (DeviceInfo.isWorkEnabled()) {
							if (Addons.storageDir == null) {
								Addons.storageDir = AppUtils4.appContext.getDir("addons", 0);
							}

							Addons.storageDir.setReadOnly();
						}

						java.lang.String apkPath = apk.getPath();

						if (Addons.storageDir == null) {
							Addons.storageDir = AppUtils4.appContext.getDir("addons", 0);
						}

						java.lang.String storagePath = Addons.storageDir.getPath();

						java.lang.String libPath = (dir != null) ? dir.getPath() : null;
						ClassLoader parent = ClassLoader.getSystemClassLoader();
						classLoader = new DexClassLoader(apkPath, storagePath, libPath, parent);
						addon.classLoader = classLoader;
					}

					// For example, package a.b loads class a.b.Commands.
					cls = classLoader.loadClass(getCommandsClassName());
				} else {
					// Without the APK, both the class and host come from the installed package's
					// own context.
					java.lang.String pkg = addon.packageName;
					android.content.Context ctx = PackageHelper.getPackageContext(pkg, true);

					obj = ctx;
					cls = ctx.getClassLoader().loadClass(getCommandsClassName());
				}
			} else {
				obj = null;
			}
		} catch (Throwable th) {
			obj = null;
			cls = null;

			AppLogger.errorFormat("BaseAddon", "BA", StringUtils2.toLogMessage(th));
		}

		this.host = obj;
		this.commandClass = cls;
	}

	/**
	 * Sets up an instance for decryptFilename; the int argument is ignored.
	 */
	public BaseAddon(CryptoVolume volume, java.lang.String volumePath, int unused) {
		this.host = volume;
		this.commandClass = volumePath;
	}

	/**
	 * Copies each file entry whose parent path equals abiFolder into outputDir under its bare file
	 * name, truncating any existing file. IOException from the zip or from the writes propagates
	 * to the caller.
	 */
	public static void extractLibs(java.io.File apk, java.lang.String outputDir, java.lang.String abiFolder) throws IOException {
		// One 64 KiB buffer is reused for every entry and also sizes both streams.
		final byte[] buffer = new byte[65536];
		ZipFile zipFile = null;
		BufferingOutputStream outputStream = null;
		BufferedInput input = null;

		try {
			zipFile = new ZipFile(apk);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				java.lang.String name = entry.getName();

				// Only file entries whose StringUtils2.basename equals abiFolder are written.
				if (!entry.isDirectory() && StringUtils2.getParentPath(name).equals(abiFolder)) {

					input = new BufferedInput(zipFile.getInputStream(entry), buffer.length);
					java.lang.String entryPath = StringUtils2.getFileName(name, false, false);
					java.lang.String filePath = StringUtils2.joinPath(outputDir, entryPath);

					FileOutputStream fos = new FileOutputStream(filePath);
					outputStream = new BufferingOutputStream(fos, buffer.length);
					int bytesRead;

					while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}

					// Each stream is nulled after closing, so the finally block closes only
					// streams left open by a failure mid-copy.
					IoUtils.closeQuietly(outputStream);
					outputStream = null;
					IoUtils.closeQuietly(input);
					input = null;
				}
			}
		} finally {
			IoUtils.closeQuietly(outputStream);
			IoUtils.closeQuietly(input);

			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	/**
	 * Decodes the name and splits off a two-byte checksum. It decrypts the rest with an IV built
	 * from that checksum, checks the checksum against the plain bytes, then converts them.
	 */
	public java.lang.String decryptFilename(int encoding, java.lang.String encodedName) throws ChecksumException, CorruptDataException {
		CryptoVolume volume = (CryptoVolume) this.host;
		java.lang.String volumePath = (java.lang.String) this.commandClass;
		EncfsConfig config = ((EncFsConfig) volume.volume).config;
		// The chain IV is eight zero bytes unless the config chains name IVs; then IvUtils.nameIv
		// derives it from volumePath.
		byte[] chainIv = new byte[8];

		if (config.chainedNameIV) {
			chainIv = IvUtils.nameIv(volume, volumePath);
		}

		// encoding 1 is base32 (5 bits per char), anything else base64 (6 bits per char)
		boolean base32 = encoding == 1;
		byte[] bytes = encodedName.getBytes();
		int bitsPerChar = base32 ? 5 : 6;
		int length = bytes.length;
		byte[] digits = new byte[length];

		if (base32) {
			for (int i = 0; i < length; i++) {
				int digit = Character.toUpperCase(bytes[i]);

				// Codes from 65 up count from 0, so 66 gives 1; lower codes subtract 24, so 50
				// gives 26.
				if (digit >= 65) {
					digit -= 65;
				} else {
					digit -= 24;
				}

				digits[i] = (byte) digit;
			}
		} else {
			for (int i = 0; i < length; i++) {
				int digit = bytes[i];

				// Codes 97 and up subtract 59 (97 gives 38), and codes 65 to 96 subtract 53 (65
				// gives 12). Lower codes go through BaseCodec.decodeTable minus 48.
				if (digit >= 65) {
					if (digit >= 97) {
						digit -= 59;
					} else {
						digit -= 53;
					}
				} else {
					digit = BaseCodec.decodeTable[digit] - 48;
				}

				digits[i] = (byte) digit;
			}
		}

		// Bits that do not fill a byte are dropped: 22 base64 chars give 132 bits, so 16 bytes,
		// and 16 base32 chars give 10 bytes.
		int decodedLength = bytes.length * bitsPerChar / 8;
		byte[] decoded = new byte[decodedLength];
		ColorMath.regroupBits(8, bitsPerChar, digits, decoded);

		// the first two decoded bytes hold the checksum, which also seeds the IV
		byte[] checksumIv;
		try {
			// Fewer than two decoded bytes makes these indexes fail.
			checksumIv = new byte[8];
			checksumIv[6] = decoded[0];
			checksumIv[7] = decoded[1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new CorruptDataException(e);
		}

		// Exactly two decoded bytes leave the ciphertext empty, which is also treated as corrupt.
		byte[] encrypted = DeviceInfo.copyRange(2, decodedLength, decoded);

		if (encrypted.length == 0) {
			throw new CorruptDataException();
		}

		byte[] iv = new byte[8];

		// The checksum fills IV bytes 6 and 7. It is XORed with the chain IV, which stays all
		// zeros when chaining is off.
		for (int i = 0; i < 8; i++) {
			iv[i] = (byte) (checksumIv[i] ^ chainIv[i]);
		}

		byte[] decrypted = decryptBytes(volume, encrypted, iv);
		boolean chained = volume.hasChainedNameIv();
		Mac mac = ((EncFsConfig) volume.volume).mac;

		// With chained IVs the MAC also covers the chain IV. Either result must equal the first
		// two decoded bytes exactly.
		if (!Arrays.equals(chained ? IoUtils.computeMac(mac, decrypted, chainIv) : IoUtils.checksum(mac, decrypted),
				DeviceInfo.copyRange(0, 2, decoded))) {
			throw new ChecksumException("Mismatch in file name checksum");
		}

		return toFilename(decrypted);
	}

	/**
	 * Finds a method declared on commandClass itself, not an inherited one, and invokes it with
	 * host as receiver.
	 */
	public java.lang.Object invokeMethod(java.lang.String methodName, Class<?>[] paramTypes, java.lang.Object[] args) {
		try {
			android.content.Context ctx = (android.content.Context) host;
			Class<?> cls = (Class<?>) commandClass;
			Method method = cls.getDeclaredMethod(methodName, paramTypes);
			method.setAccessible(true);

			return method.invoke(ctx, args);
		} catch (NoSuchMethodException nsme) {
			// A missing method prompts an add-on update, then the original exception is rethrown
			// unchecked.
			getConfig().promptUpdate();
			throw rethrow(nsme);
		} catch (InvocationTargetException ite) {
			// Unwraps to the target exception and then one level of its cause, and passes that
			// one's log message on.
			Throwable target = ite;

			if (ite.getTargetException() != null) {
				target = ite.getTargetException();
			}

			Throwable cause = target.getCause();

			if (cause != null) {
				target = cause;
			}

			DocxValueConverter.throwException(StringUtils2.toLogMessage(target));
			// Only reached if throwException returns.
			return null;
		} catch (Throwable ex) {
			// Other failures, such as a mistyped field, become a plain Exception carrying the
			// description.
			throw rethrow(new Exception(StringUtils2.describeThrowable(ex)));
		}
	}

	public Addon getConfig() {
		return Addons.codecs;
	}

	public java.lang.String getCommandsClassName() {
		// Reads Addons.codecs directly, so overriding getConfig does not change this name.
		return Addons.codecs.packageName.concat(".Commands");
	}

	public abstract byte[] decryptBytes(CryptoVolume volume, byte[] data, byte[] iv) throws CorruptDataException;

	public abstract java.lang.String toFilename(byte[] data);

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw rethrow(x), though this method
		// never returns normally.
		throw (T) thrown;
	}
}
