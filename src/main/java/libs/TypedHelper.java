/*
 * Collects unrelated helpers in one class that implements several interfaces, and the byte field
 * type picks the branch in some instance methods. The static helpers fill grid item views with
 * file details and bitmaps, and run shell commands through a remote process with two threads
 * draining its output. They also read ASN.1 tags, lengths and values from a stream, and reduce a
 * 64-byte value to 32 bytes. The instance methods build digests, MACs, a KDF and ciphers by name,
 * add and strip block padding, and allocate or recycle bitmaps. Many of the interface methods do
 * nothing or return false, null or an empty list. The one-argument constructor records each
 * instance it builds, other than type 2, in the static defaultInstance, and getDefault reads that
 * field.
 */
package libs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;
import com.fenbemex.addons.Image$BitmapProvider;

import com.fenbemex.beta.R;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.SecretKey;

public class TypedHelper implements BitmapCache, ThrowableMapper, CookieStore, FileOperations,
                                    PaddingMode,
                                    Image$BitmapProvider, Deadline, KeyedTransform

{
	/**
	 * Selects behaviour in the switch-based methods: 5 changes createCipher and the failure checks
	 * in createKdf, 21 selects the 0x80 padding scheme, and 17 changes toString. For 22 the bitmap
	 * methods behave the same as for any other value.
	 */
	public byte type;


	public static TypedHelper cachedInstance;
	/**
	 * Overwritten by every one-argument construction whose type is not 2, so it holds the last
	 * such instance built; getDefault reads it.
	 */
	public static TypedHelper defaultInstance;

	/**
	 * The two-argument constructor leaves defaultInstance untouched, so these constants never
	 * become the default; typeTwo uses the one-argument constructor, but type 2 is exempt there.
	 */
	public static final TypedHelper sharedOne = new TypedHelper((byte) 1, false);

	public static final TypedHelper typeTwo = new TypedHelper((byte) 2);

	public static final TypedHelper typeThree = new TypedHelper((byte) 3, false);

	/** The SSH keep-alive mode of SshConfig: SshClient sends heartbeats for it. */
	public static final TypedHelper LAMBDA = new TypedHelper((byte) 4, false);


	/**
	 * Besides storing the type, registers this instance as defaultInstance unless the type is 2,
	 * so each later construction replaces the previous default.
	 */
	public TypedHelper(byte type) {
		this.type = type;
		if (type == 2) {
			this.type = 2;
		} else {
			defaultInstance = this;
		}
	}

	// Does not register the instance as the default one.
	public TypedHelper(byte type, boolean flag) {
		this.type = type;
	}

	/**
	 * With no default yet, the new type-0 instance goes through the one-argument constructor and
	 * so becomes defaultInstance itself; later calls return that same object unless another
	 * instance replaces it.
	 */
	public static TypedHelper getDefault() {

		synchronized (TypedHelper.class) {
			return defaultInstance != null ? defaultInstance : new TypedHelper((byte) 0);
		}
	}


	private final void seed(SecureRandom secureRandom) {
		return;
	}

	private final void reseed(SecureRandom secureRandom) {
		return;
	}

	/**
	 * Writes a file entry's details into a grid item and then either refreshes it or posts a
	 * follow-up task. Nothing happens for a null view or while the wrapped view has pendingRefresh
	 * set. Directories get the detailed fill and the size or child-count text, non-directories
	 * with mediaInfo get their meta set, and badges apply only to directories.
	 */
	public static void updateViewInfo(FileEntry7 viewData, GridItemView view) {
		if (view != null) {
			final KeyTypeInfo info = view.displayStyle;
			final boolean isSelected = view.checked;

			if (!((GridItemView) view.getView()).pendingRefresh) {
				if (viewData.isDirectory) {
					if (AppImpl.storage.isDetailedViewExtra()) {
						BaseFileModel.fillInfoNoSticky(view, viewData, view.displayStyle, view.checked,
								QueryRequest.defaults().sortMode, view.highlighted);
					}
				} else if (viewData.mediaInfo != null) {
					view.setMeta(viewData.path, viewData.mediaInfo);
				}

				if (viewData.isDirectory) {
					// Size text is built only for display types 4 and 8, or for type 64 when the
					// item is checked.
					final boolean isRoot = info.type == 4;
					if (isRoot || info.type == 8 || (info.type == 64 && isSelected)) {
						final boolean v = VolumeRegistry.isStorageBase(viewData.path);
						if (isSelected || v || AppImpl.storage.isDetailedViewExtra()) {
							// Used/total form requires space info with positive size and usedSize,
							// and is skipped for storage-base paths; for example usedSize 400 and
							// size 1000 give "formatSize(400) / formatSize(1000)". The variable
							// named freeSpace holds the formatted size.
							final boolean isLFS = viewData.isDirectory && viewData.hasSpaceInfo() && viewData.size > 0L
									&& viewData.usedSize > 0L && !v;
							if (isLFS) {
								final String freeSpace = BaseFileModel.formatSize(viewData.size, true);
								view.setViewInfo(BaseFileModel.formatSize(viewData.usedSize, true) + " / " + freeSpace);
							} else if (!AppImpl.storage.isDetailedViewExtra() || isSelected || v) {
								String text;
								if (viewData.childCounts != null) {
									// A directory with child counts shows its size and the sum of
									// the counts' x and y, e.g. "formatSize(dirSize) | 12" for x =
									// 5 and y = 7; with no positive dirSize it shows the
									// empty_date string.
									if (viewData.dirSize > 0L) {
										final String freeSpace = BaseFileModel.formatSize(viewData.dirSize, false);
										text = freeSpace + " | " + LocaleHelper
												.formatPlainNumber(viewData.childCounts.x + viewData.childCounts.y);
									} else {
										// The empty-date text is resolved once and cached.
										text = LocaleHelper.emptyDateText;
										if (text == null) {
											text = LocaleHelper.getString(R.string.empty_date);
											LocaleHelper.emptyDateText = text;
										}
									}
								} else if (viewData.size > 0L) {
									text = BaseFileModel.formatSize(viewData.size, true);
								} else {
									text = LocaleHelper.getString(R.string.unknown);
								}

								view.setViewInfo(text);
							}
						}
					}
				}

				BaseFileModel.fillSubtitleLight(viewData, view);
				if (viewData.isDirectory && AppImpl.storage.showFolderBadges()) {
					final long file = viewData.type;
					// Badges are applied only for these six type values; a "pdf" extension,
					// matched case-insensitively, replaces the flag with a fixed value.
					if (file == 32768L || file == 65536L || file == 16384L || file == 131072L || file == 524288L
							|| file == 262144L) {
						final long flag = "pdf".equalsIgnoreCase(viewData.extension) ? 8388608L : viewData.type;
						view.applyFlag(flag);
					}

				}

				// Files with media info whose view uses info lines get an ActionRunnable2 posted
				// to the view; every other case refreshes at once, passing whether IoUtils reports
				// it is not busy.
				if (!viewData.isDirectory && viewData.mediaInfo != null && view.usesInfoLines()) {
					view.post(new ActionRunnable2(view, (byte) 8));

				} else {
					view.refresh(!IoUtils.isBusy());
				}
			}
		}
	}

	/**
	 * Leaves the refresh decision to AppImpl.secondaryReporter and refreshes only when it agrees,
	 * the view is not pending a refresh and its display style is valid.
	 */
	public static void refreshIfWaiting(FileEntry7 viewData, GridItemView view, boolean isReportLoading,
			boolean force) {

		if (view != null && !((GridItemView) view.getView()).pendingRefresh && view.displayStyle.isValid()) {
			if (AppImpl.secondaryReporter.shouldRefresh(viewData, view, isReportLoading, force)) {
				view.refresh(!IoUtils.isBusy());
			}
		}
	}

	public static void flushView(GridItemView view) {
		BaseFileModel.clearView(view);
	}

	/**
	 * Sets the thumbnail as the background without a fade and then refreshes the image, unless the
	 * request is null or its view is pending a refresh.
	 */
	public static void applyThumbnail(RequestContext request, Bitmap thumb) {
		if (request != null && !((GridItemView) request.getView()).pendingRefresh) {
			final boolean needFade = false;
			request.setBackgroundThumb(ViewUtils.toDrawable(thumb), needFade);
			BaseFileModel.refreshImage(request);
		}

	}


	/**
	 * Placeholder bitmaps are ignored, so a real image already shown is not replaced by one; the
	 * loading state is cleared before the bitmap is set.
	 */
	public static void applyBitmap(boolean z, RequestContext request, Bitmap bitmap, boolean z2) {

		if (request != null && !((GridItemView) request.getView()).pendingRefresh
				&& !ImageUtils.isPlaceholder(bitmap)) {

			request.setLoading(false);
			request.setBitmap(z, bitmap, true, true, z2);
			BaseFileModel.refreshImage(request);
		}
	}


	/**
	 * True only for exit status 0; any failure inside runCommand yields -1 and so false. Nothing
	 * is piped to the command's standard input.
	 */
	public static boolean runCommandOk(String command, StringBuilder out, StringBuilder err) {
		return runCommand(command, out, err, null).value == 0;
	}

	/**
	 * Runs cmd through "sh -c" in a process created by the remote service and waits for it.
	 * Standard output and error go into builder and error, and limitedInputStream, when non-null,
	 * is copied to standard input. Returns a Counter holding the exit status, or -1 after any
	 * Throwable, with the stack trace appended to error.
	 */
	@SuppressWarnings("resource")

	public static Counter runCommand(String cmd, final StringBuilder builder, final StringBuilder error,
			final LimitedInputStream limitedInputStream) {

		RemoteProcess suProcess = null;
		Thread inputReader = null;
		Thread errReader = null;
		try {

			// Builds the argument vector {"sh", "-c", cmd}, so cmd is parsed by the shell and may
			// contain pipes and redirections.
			final String[] opts = { "-c", cmd.toString() };
			final String arg = "sh";
			final ArrayList<String> list = new ArrayList<String>();
			list.add(arg);
			list.addAll(Arrays.asList(opts));
			final String[] array = new String[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				array[i] = list.get(i);
			}

			final IBinder binder = ShizukuClient.binder;
			try {
				// A RemoteException becomes a RuntimeException, which the outer catch turns into
				// the -1 result.
				suProcess = new RemoteProcess(ShizukuClient.requireService().newProcess(array));
			} catch (RemoteException e) {
				throw new RuntimeException(e);
			}

			// Both streams are drained on their own threads while stdin is written, so the process
			// does not stall on a full output pipe.
			final DispatchTask inStream = new DispatchTask(suProcess.getInputStream(), builder, (byte) 21);

			inputReader = new Thread(inStream);
			inputReader.start();

			final DispatchTask errStream = new DispatchTask(suProcess.getErrorStream(), error, (byte) 21);
			errReader = new Thread(errStream);
			errReader.start();

			if (limitedInputStream != null) {
				try (final OutputStream os = suProcess.getOutputStream();
						final LimitedInputStream input = limitedInputStream) {
					// Copies in 1 MiB chunks; the loop ends when read returns 0 or -1, and closing
					// the output stream through try-with-resources signals end of input to the
					// command.
					final byte[] buf = new byte[1024 * 1024];
					int nb = input.read(buf, 0, buf.length);

					while (nb > 0) {
						os.write(buf, 0, nb);
						nb = input.read(buf, 0, buf.length);
					}

				} catch (Exception err) {

					// On a copy failure, stops both reader threads and kills the process, using
					// UiHelper when a remote shell is present, before rethrowing to the outer
					// catch.
					if (inputReader != null) {
						inputReader.interrupt();
					}
					if (errReader != null) {
						errReader.interrupt();
					}

					if (DeviceInfo.hasRemoteShell()) {
						UiHelper.destroy(suProcess);
					} else {
						suProcess.destroy();
					}

					throw new RuntimeException(err);
				}
			}

			// Waits for the process and then joins both readers, so builder and error hold the
			// full output before the exit value is read.
			suProcess.waitFor();

			if (inputReader != null) {
				inputReader.join();
			}
			if (errReader != null) {

				errReader.join();
			}

			return new Counter(suProcess.exitValue());

		} catch (Throwable e) {

			Log.w("SZ_SHELL", "Unable execute command: ");
			Log.w("SZ_SHELL", e);

			// These calls throw NullPointerException here if either builder is null, before
			// anything is appended.
			builder.getClass();
			error.getClass();

			final StringWriter sb = new StringWriter(1024);
			final PrintWriter ps = new PrintWriter(sb);
			e.printStackTrace(ps);
			ps.close();
			error.append(sb.toString());

			return new Counter(-1);
		}

	}

	/**
	 * Joins prefix, name and suffix with colons, e.g. "a:b:c"; a null key yields null.
	 */
	public static String describeEntry(FileMetadata2 cacheKey) {
		return cacheKey == null ? null : (cacheKey.prefix + ":" + cacheKey.name
				+ ":" + cacheKey.suffix);
	}

	/**
	 * Reads an ASN.1 definite length. A first byte up to 127 is the length itself. A higher byte
	 * gives, in its low seven bits, how many big-endian length bytes follow: 0x82 0x01 0x00 reads
	 * two bytes and gives 256.
	 */
	public static int readLength(Asn1Reader in) {
		int i;
		try {
			i = in.read();
			if (i <= 127) {
				return i;
			} else {
				// Long form: the low bits give the number of length bytes that follow.
				int value = i & 127;
				i = 0;

				for (int ch = 0; ch < value; ++ch) {
					i = (i << 8) + in.read();
				}

				// A long-form length that comes out as zero is rejected, and this includes 0x80,
				// which has no length bytes and is the indefinite form.
				if (i == 0) {
					throw new Asn1FormatException("The indefinite length form is not (yet) supported!");
				} else {
					return i;
				}
			}
		} catch (IOException e) {
			throw new Asn1FormatException("Unable to read the length of the ASN.1 object.", e);
		}
	}

	/**
	 * Fills exactly count bytes, looping because one read may return fewer; a stream that ends
	 * early raises Asn1FormatException. A count of 0 gives an empty array.
	 */
	public static byte[] readBytes(int count, Asn1Reader in) {

		try {
			byte[] i = new byte[count];

			int ret;
			for (int read = 0; read < count; read += ret) {
				ret = in.read(i, read, count - read);
				if (ret == -1) {
					throw new Asn1FormatException("Unable to read the value of the ASN.1 object");
				}
			}

			return i;
		} catch (IOException e) {
			throw new Asn1FormatException("Unable to read the value of the ASN.1 object", e);
		}
	}

	public static Size readTag(Asn1Reader in) {
		try {
			int ex = in.read();
			byte tag = (byte) ex;
			// The top two bits of the identifier byte select the tag class by matching
			// Width.value, bit 0x20 marks a constructed form, and the low five bits are the tag
			// number. For example 0x30 gives class value 0, constructed, number 16.
			int tagNo = tag & 192;
			Width tagClass;

			for (Width tc : Width.values()) {
				if (tc.value == tagNo) {
					tagClass = tc;
					Asn1Form form = (tag & 32) == 0 ? Asn1Form.PRIMITIVE
							: Asn1Form.CONSTRUCTED;
					int t = ex & 31;

					// Low-bit values 0 to 30 are the tag number itself; 31 means the number
					// follows in base-128 bytes.
					if (t <= 30) {
						return Size.of(tagClass, t).withForm(form);
					}

					// High tag number form: base-128 digits follow.
					ex = in.read();
					// A first continuation byte whose low seven bits are zero is rejected as
					// corrupted.
					if ((ex & 127) == 0) {
						throw new Asn1FormatException("corrupted stream - invalid high tag number found");
					}

					int tagNo1;
					// Accumulates seven bits per byte while the high bit is set, then adds the
					// last byte's bits. For 0x1F 0x81 0x01: 0x81 gives (0|1)<<7 = 128, and the
					// final 0x01 gives 129.
					for (tagNo1 = 0; ex >= 0 && (ex & 128) != 0; ex = in
							.read()) {
						tagNo1 = (tagNo1 |= ex & 127) << 7;
					}

					if (ex < 0) {
						throw new Asn1FormatException("EOF found inside tag value.");
					}

					tagNo1 |= ex & 127;
					return Size.of(tagClass, tagNo1).withForm(form);
				}
			}

			throw new IllegalStateException("Could not parse ASN.1 Tag Class (should be impossible)");
		} catch (IOException e) {
			throw new Asn1FormatException("Unable to parse ASN.1 tag", e);
		}
	}

	@Override
	public Logger2 getLogger(Class cls) {
		return new Logger2(cls.getSimpleName());
	}

	@Override
	public void trimMemory(int caller) {
		return;
	}

	@Override
	public void clearMemory() {
	}


	// Reduces a 64-byte value into a 32-byte scalar using 21-bit limbs.
	public static byte[] packField(final byte[] s) {

		// Splits s into 24 limbs of 21 bits each; limb k starts at bit 21*k. For example X1 starts
		// at bit 21, which is byte 2 bit 5, hence readUInt32(2) >> 5, and X2 starts at bit 42,
		// which is byte 5 bit 2.
		long X0 = TaggedWrapper.readUInt24(0, s) & 0x1fffff;
		long X1 = (TaggedWrapper.readUInt32(2, s) >> 5) & 0x1fffff;
		long X2 = (TaggedWrapper.readUInt24(5, s) >> 2) & 0x1fffff;
		long X3 = (TaggedWrapper.readUInt32(7, s) >> 7) & 0x1fffff;
		long X4 = (TaggedWrapper.readUInt32(10, s) >> 4) & 0x1fffff;
		long X5 = (TaggedWrapper.readUInt24(13, s) >> 1) & 0x1fffff;
		long X6 = (TaggedWrapper.readUInt32(15, s) >> 6) & 0x1fffff;
		long X7 = (TaggedWrapper.readUInt24(18, s) >> 3) & 0x1fffff;
		long X8 = TaggedWrapper.readUInt24(21, s) & 0x1fffff;
		long X9 = (TaggedWrapper.readUInt32(23, s) >> 5) & 0x1fffff;
		long X10 = (TaggedWrapper.readUInt24(26, s) >> 2) & 0x1fffff;
		long X11 = (TaggedWrapper.readUInt32(28, s) >> 7) & 0x1fffff;
		long X12 = (TaggedWrapper.readUInt32(31, s) >> 4) & 0x1fffff;
		long X13 = (TaggedWrapper.readUInt24(34, s) >> 1) & 0x1fffff;
		long X14 = (TaggedWrapper.readUInt32(36, s) >> 6) & 0x1fffff;
		long X15 = (TaggedWrapper.readUInt24(39, s) >> 3) & 0x1fffff;
		long X16 = TaggedWrapper.readUInt24(42, s) & 0x1fffff;
		long X17 = (TaggedWrapper.readUInt32(44, s) >> 5) & 0x1fffff;
		long X18 = (TaggedWrapper.readUInt24(47, s) >> 2) & 0x1fffff;
		long X19 = (TaggedWrapper.readUInt32(49, s) >> 7) & 0x1fffff;
		long X20 = (TaggedWrapper.readUInt32(52, s) >> 4) & 0x1fffff;
		long X21 = (TaggedWrapper.readUInt24(55, s) >> 1) & 0x1fffff;
		long X22 = (TaggedWrapper.readUInt32(57, s) >> 6) & 0x1fffff;
		// The top limb is left unmasked, so it keeps every remaining bit from bit 483 up.
		long X23 = (TaggedWrapper.readUInt32(60, s) >> 3);

		// Folds each high limb from X23 down to X18 into the six limbs twelve to seventeen places
		// below it, using fixed multipliers and alternating signs. This lowers the number of limbs
		// in use without losing value in the reduction.
		X11 += X23 * 666643L;
		X12 += X23 * 470296L;
		X13 += X23 * 654183L;
		X14 -= X23 * 997805L;
		X15 += X23 * 136657L;
		X16 -= X23 * 683901L;
		X10 += X22 * 666643L;
		X11 += X22 * 470296L;
		X12 += X22 * 654183L;
		X13 -= X22 * 997805L;
		X14 += X22 * 136657L;
		X15 -= X22 * 683901L;
		X9 += X21 * 666643L;
		X10 += X21 * 470296L;
		X11 += X21 * 654183L;
		X12 -= X21 * 997805L;
		X13 += X21 * 136657L;
		X14 -= X21 * 683901L;
		X8 += X20 * 666643L;
		X9 += X20 * 470296L;
		X10 += X20 * 654183L;
		X11 -= X20 * 997805L;
		X12 += X20 * 136657L;
		X13 -= X20 * 683901L;
		X7 += X19 * 666643L;
		X8 += X19 * 470296L;
		X9 += X19 * 654183L;
		X10 -= X19 * 997805L;
		X11 += X19 * 136657L;
		X12 -= X19 * 683901L;
		X6 += X18 * 666643L;
		X7 += X18 * 470296L;
		X8 += X18 * 654183L;
		X9 -= X18 * 997805L;
		X10 += X18 * 136657L;
		X11 -= X18 * 683901L;
		// Rounding carries: adding 2^20 before the shift leaves each limb in [-2^20, 2^20) and
		// moves the rest up one limb. Keeping limbs this small lets the next round of
		// multiplications stay within a long.
		long carry6 = (X6 + (1L << 20)) >> 21;
		X7 += carry6;
		X6 -= carry6 << 21;
		long carry8 = (X8 + (1L << 20)) >> 21;
		X9 += carry8;
		X8 -= carry8 << 21;
		long carry10 = (X10 + (1L << 20)) >> 21;
		X11 += carry10;
		X10 -= carry10 << 21;
		long carry12 = (X12 + (1L << 20)) >> 21;
		X13 += carry12;
		X12 -= carry12 << 21;
		long carry14 = (X14 + (1L << 20)) >> 21;
		X15 += carry14;
		X14 -= carry14 << 21;
		long carry16 = (X16 + (1L << 20)) >> 21;
		X17 += carry16;
		X16 -= carry16 << 21;
		long carry7 = (X7 + (1L << 20)) >> 21;
		X8 += carry7;
		X7 -= carry7 << 21;
		long carry9 = (X9 + (1L << 20)) >> 21;
		X10 += carry9;
		X9 -= carry9 << 21;
		long carry11 = (X11 + (1L << 20)) >> 21;
		X12 += carry11;
		X11 -= carry11 << 21;
		long carry13 = (X13 + (1L << 20)) >> 21;
		X14 += carry13;
		X13 -= carry13 << 21;
		long carry15 = (X15 + (1L << 20)) >> 21;
		X16 += carry15;
		X15 -= carry15 << 21;
		X5 += X17 * 666643L;
		X6 += X17 * 470296L;
		X7 += X17 * 654183L;
		X8 -= X17 * 997805L;
		X9 += X17 * 136657L;
		X10 -= X17 * 683901L;
		X4 += X16 * 666643L;
		X5 += X16 * 470296L;
		X6 += X16 * 654183L;
		X7 -= X16 * 997805L;
		X8 += X16 * 136657L;
		X9 -= X16 * 683901L;
		X3 += X15 * 666643L;
		X4 += X15 * 470296L;
		X5 += X15 * 654183L;
		X6 -= X15 * 997805L;
		X7 += X15 * 136657L;
		X8 -= X15 * 683901L;
		X2 += X14 * 666643L;
		X3 += X14 * 470296L;
		X4 += X14 * 654183L;
		X5 -= X14 * 997805L;
		X6 += X14 * 136657L;
		X7 -= X14 * 683901L;
		X1 += X13 * 666643L;
		X2 += X13 * 470296L;
		X3 += X13 * 654183L;
		X4 -= X13 * 997805L;
		X5 += X13 * 136657L;
		X6 -= X13 * 683901L;
		X0 += X12 * 666643L;
		X1 += X12 * 470296L;
		X2 += X12 * 654183L;
		X3 -= X12 * 997805L;
		X4 += X12 * 136657L;
		X5 -= X12 * 683901L;
		// X12 is emptied after being folded down, so it can collect only the carry out of X11 in
		// the passes that follow.
		X12 = 0;
		long carry0 = (X0 + (1L << 20)) >> 21;
		X1 += carry0;
		X0 -= carry0 << 21;
		long carry2 = (X2 + (1L << 20)) >> 21;
		X3 += carry2;
		X2 -= carry2 << 21;
		long carry4 = (X4 + (1L << 20)) >> 21;
		X5 += carry4;
		X4 -= carry4 << 21;
		carry6 = (X6 + (1L << 20)) >> 21;
		X7 += carry6;
		X6 -= carry6 << 21;
		carry8 = (X8 + (1L << 20)) >> 21;
		X9 += carry8;
		X8 -= carry8 << 21;
		carry10 = (X10 + (1L << 20)) >> 21;
		X11 += carry10;
		X10 -= carry10 << 21;
		long carry1 = (X1 + (1L << 20)) >> 21;
		X2 += carry1;
		X1 -= carry1 << 21;
		long carry3 = (X3 + (1L << 20)) >> 21;
		X4 += carry3;
		X3 -= carry3 << 21;
		long carry5 = (X5 + (1L << 20)) >> 21;
		X6 += carry5;
		X5 -= carry5 << 21;
		carry7 = (X7 + (1L << 20)) >> 21;
		X8 += carry7;
		X7 -= carry7 << 21;
		carry9 = (X9 + (1L << 20)) >> 21;
		X10 += carry9;
		X9 -= carry9 << 21;
		carry11 = (X11 + (1L << 20)) >> 21;
		X12 += carry11;
		X11 -= carry11 << 21;
		X0 += X12 * 666643L;
		X1 += X12 * 470296L;
		X2 += X12 * 654183L;
		X3 -= X12 * 997805L;
		X4 += X12 * 136657L;
		X5 -= X12 * 683901L;
		X12 = 0;
		// From here carries use a plain arithmetic shift, which leaves each limb in [0, 2^21), as
		// the byte packing below needs.
		carry0 = X0 >> 21;
		X1 += carry0;
		X0 -= carry0 << 21;
		carry1 = X1 >> 21;
		X2 += carry1;
		X1 -= carry1 << 21;
		carry2 = X2 >> 21;
		X3 += carry2;
		X2 -= carry2 << 21;
		carry3 = X3 >> 21;
		X4 += carry3;
		X3 -= carry3 << 21;
		carry4 = X4 >> 21;
		X5 += carry4;
		X4 -= carry4 << 21;
		carry5 = X5 >> 21;
		X6 += carry5;
		X5 -= carry5 << 21;
		carry6 = X6 >> 21;
		X7 += carry6;
		X6 -= carry6 << 21;
		carry7 = X7 >> 21;
		X8 += carry7;
		X7 -= carry7 << 21;
		carry8 = X8 >> 21;
		X9 += carry8;
		X8 -= carry8 << 21;
		carry9 = X9 >> 21;
		X10 += carry9;
		X9 -= carry9 << 21;
		carry10 = X10 >> 21;
		X11 += carry10;
		X10 -= carry10 << 21;
		carry11 = X11 >> 21;
		X12 += carry11;
		X11 -= carry11 << 21;
		// Folds the last carry out of X11 into the low limbs, then propagates carries once more so
		// all twelve limbs hold 21 bits.
		X0 += X12 * 666643L;
		X1 += X12 * 470296L;
		X2 += X12 * 654183L;
		X3 -= X12 * 997805L;
		X4 += X12 * 136657L;
		X5 -= X12 * 683901L;
		carry0 = X0 >> 21;
		X1 += carry0;
		X0 -= carry0 << 21;
		carry1 = X1 >> 21;
		X2 += carry1;
		X1 -= carry1 << 21;
		carry2 = X2 >> 21;
		X3 += carry2;
		X2 -= carry2 << 21;
		carry3 = X3 >> 21;
		X4 += carry3;
		X3 -= carry3 << 21;
		carry4 = X4 >> 21;
		X5 += carry4;
		X4 -= carry4 << 21;
		carry5 = X5 >> 21;
		X6 += carry5;
		X5 -= carry5 << 21;
		carry6 = X6 >> 21;
		X7 += carry6;
		X6 -= carry6 << 21;
		carry7 = X7 >> 21;
		X8 += carry7;
		X7 -= carry7 << 21;
		carry8 = X8 >> 21;
		X9 += carry8;
		X8 -= carry8 << 21;
		carry9 = X9 >> 21;
		X10 += carry9;
		X9 -= carry9 << 21;
		carry10 = X10 >> 21;
		X11 += carry10;
		X10 -= carry10 << 21;

		// Packs twelve 21-bit limbs, 252 bits, into 32 little-endian bytes, with a byte split
		// across two limbs where their bits meet.
		byte[] w = new byte[32];

		w[0] = (byte) (X0 >> 0);
		w[1] = (byte) (X0 >> 8);
		// Byte 2 holds X0's bits 16 to 20 in its low five bits and X1's bits 0 to 2 in its top
		// three bits.
		w[2] = (byte) ((X0 >> 16) | (X1 << 5));
		w[3] = (byte) (X1 >> 3);
		w[4] = (byte) (X1 >> 11);
		w[5] = (byte) ((X1 >> 19) | (X2 << 2));
		w[6] = (byte) (X2 >> 6);
		w[7] = (byte) ((X2 >> 14) | (X3 << 7));
		w[8] = (byte) (X3 >> 1);
		w[9] = (byte) (X3 >> 9);
		w[10] = (byte) ((X3 >> 17) | (X4 << 4));
		w[11] = (byte) (X4 >> 4);
		w[12] = (byte) (X4 >> 12);
		w[13] = (byte) ((X4 >> 20) | (X5 << 1));
		w[14] = (byte) (X5 >> 7);
		w[15] = (byte) ((X5 >> 15) | (X6 << 6));
		w[16] = (byte) (X6 >> 2);
		w[17] = (byte) (X6 >> 10);
		w[18] = (byte) ((X6 >> 18) | (X7 << 3));
		w[19] = (byte) (X7 >> 5);
		w[20] = (byte) (X7 >> 13);
		w[21] = (byte) (X8 >> 0);
		w[22] = (byte) (X8 >> 8);
		w[23] = (byte) ((X8 >> 16) | (X9 << 5));
		w[24] = (byte) (X9 >> 3);
		w[25] = (byte) (X9 >> 11);
		w[26] = (byte) ((X9 >> 19) | (X10 << 2));
		w[27] = (byte) (X10 >> 6);
		w[28] = (byte) ((X10 >> 14) | (X11 << 7));
		w[29] = (byte) (X11 >> 1);
		w[30] = (byte) (X11 >> 9);
		w[31] = (byte) ((X11 >> 17));

		return w;
	}

	/**
	 * Returns a type-15 Wrapper2 for the given name, whatever this instance's type is.
	 */
	public Digest2 createDigest(String _d) {
		switch (type) {
		case 5:
			return new Wrapper2((byte) 15, _d);
		default:
			return new Wrapper2((byte) 15, _d);
		}
	}


	/**
	 * Picks a MAC implementation by name; both branches apply the same rules. The name must be
	 * non-null, or toUpperCase throws.
	 */
	public MacAlgorithm createMac(String _m) {
		switch (type) {
		case 5: {
			// "HMACT64" is matched exactly and maps to MacEngine over an MD5 Wrapper2 digest.
			if (_m == "HMACT64" || (_m != null && _m.equals("HMACT64"))) {
				return new MacEngine(new Wrapper2((byte) 15, "MD5"));
			}
			String upper = _m.toUpperCase();
			// The match is case-insensitive: "HmacSHA256" becomes "HMACSHA256", and removing
			// "HMAC" leaves "SHA256", so ReflectiveMac2 is used when native HMAC is available. It
			// receives the name as originally given.
			if (NativeCrypto.hmacAvailable && upper.startsWith("HMAC")) {
				String digestName = upper.replace("HMAC", "");
				if (digestName.equals("MD5") || digestName.equals("SHA1") || digestName.equals("SHA224")
						|| digestName.equals("SHA256") || digestName.equals("SHA384") || digestName.equals("SHA512"))
					return new ReflectiveMac2(_m);
			}
			// Any name containing "CMAC" goes to ReflectiveMac when native CMAC is available;
			// every other name falls back to MacEngine.
			if (NativeCrypto.cmacAvailable && (upper.contains("CMAC") || upper.equals("AESCMAC")))
				return new ReflectiveMac();
			else
				return new MacEngine(_m);
		}
		default: {
			if (_m == "HMACT64" || (_m != null && _m.equals("HMACT64"))) {
				return new MacEngine(new Wrapper2((byte) 15, "MD5"));
			}
			String upper = _m.toUpperCase();
			if (NativeCrypto.hmacAvailable && upper.startsWith("HMAC")) {
				String digestName = upper.replace("HMAC", "");
				if (digestName.equals("MD5") || digestName.equals("SHA1") || digestName.equals("SHA224")
						|| digestName.equals("SHA256") || digestName.equals("SHA384") || digestName.equals("SHA512"))
					return new ReflectiveMac2(_m);
			}
			if (NativeCrypto.cmacAvailable && (upper.contains("CMAC") || upper.equals("AESCMAC")))
				return new ReflectiveMac();
			else
				return new MacEngine(_m);
		}
		}
	}

	@Override
	public void process(Activity act, java.util.List commands, ProgressListener progress) {

	}

	public void reset() {

	}

	/**
	 * Recycles through ImageUtils and discards any Throwable, so releasing a bitmap never fails
	 * for the caller.
	 */
	@Override
	public void release(Bitmap bm) {
		switch (type) {
		case 22:
			try {
				ImageUtils.recycleBitmap(bm);
			} catch (Throwable e) {
			}
			break;
		default:
			try {
				ImageUtils.recycleBitmap(bm);
			} catch (Throwable e) {
			}
		}

		return;
	}

	@Override
	public boolean isValid(String data) {
		return false;
	}

	@Override
	public boolean accept(String data, ActionTask2 info) {
		return false;
	}

	/**
	 * Looks up the fixed spec "KDF/Counter/HMACSHA256" in KdfRegistry.factories. Failures are
	 * reported through ErrorThrower; null is returned only if that call returns. Only the default
	 * branch also checks for a null result from the factory.
	 */
	public KdfGeneratorBase.Kdf createKdf() {
		switch (type) {
		case 5:
			final String spec = "KDF/Counter/HMACSHA256";
			Provider3 source = (Provider3) KdfRegistry.factories.get(spec);
			if (source != null) {

				return (KdfGeneratorBase.Kdf) source.get();
			}

			ErrorThrower.throwIllegalArgumentMessage("Unknown DerivationFunction " + spec);
			return null;

		default:
			final String spec2 = "KDF/Counter/HMACSHA256";
			Provider3 factory = (Provider3) KdfRegistry.factories.get(spec2);

			if (factory != null) {
				final KdfGeneratorBase.Kdf alg = (KdfGeneratorBase.Kdf) factory.get();
				if (alg != null) {
					return alg;
				} else {
					ErrorThrower.throwIllegalArgumentMessage("DerivationFunction " + spec2 + " not supported!");
				}
			} else {
				ErrorThrower.throwIllegalArgumentMessage("Unknown DerivationFunction " + spec2);
			}

			return null;
		}
	}

	/**
	 * Returns the parser unchanged; the session key is not used.
	 */
	@Override
	public ChunkParser wrap(ChunkParser _v, SecretKey sessionKey) {
		return _v;
	}

	// Type 21 pads with 0x80 followed by zeros; otherwise every pad byte holds the pad length.
	@Override
	public int addPadding(int i, byte[] s) {
		switch (type) {
		case 21: {
			// Returns the number of pad bytes. With a 16-byte block and i = 13, s[13] = 0x80,
			// s[14] and s[15] become 0, and the result is 3. The caller must leave i below
			// s.length, since the 0x80 byte is always written.
			int v = s.length - i;
			s[i++] = (byte) 0x80;
			while (i < s.length) {
				s[i++] = 0;
			}
			return v;
		}
		default: {
			// The pad length is stored in every pad byte: with i = 13 in a 16-byte block, bytes 13
			// to 15 become 3 and 3 is returned. With i equal to s.length nothing is written and 0
			// is returned.
			byte v = (byte) (s.length - i);
			while (i < s.length) {
				s[i++] = v;
			}
			return v;
		}
		}
	}

	@Override
	public int padCount(byte[] s) throws WrappedIoException2 {
		switch (type) {
		case 21:
			// Scans back over trailing zeros to the 0x80 marker; ...0x80 0 0 in a 16-byte block
			// stops at index 13 and returns 3, counting the marker.
			int pad = s.length - 1;
			while (pad > 0 && s[pad] == 0) {
				pad--;
			}
			if (s[pad] != (byte) 0x80) {
				throw new WrappedIoException2("pad block corrupted");
			}
			return s.length - pad;
		default:
			// The last byte gives the pad length; 0, or a value larger than the block, is
			// rejected.
			int v = s[s.length - 1] & 0xff;
			byte n = (byte) v;
			// Checks every byte without branching on the pad contents.
			int diff = ((v == 0) ? 1 : 0) | ((v > s.length) ? 1 : 0);
			for (int i = 0; i < s.length; i++) {
				// s.length - i <= v is true only for the last v positions: with v = 3 in a 16-byte
				// block it holds for i = 13, 14 and 15, and each of those bytes must equal 3.
				diff |= (s.length - i <= v ? 1 : 0) & ((s[i] != n) ? 1 : 0);
			}

			if (diff != 0) {
				throw new WrappedIoException2("pad block corrupted");
			}
			return v;
		}
	}


	/**
	 * Type 5 maps the two AES AEAD names, compared case-insensitively, to AesCipherEngine modes 0
	 * and 1, and any other name goes to the registry; every other type wraps the name in a
	 * JceCipher.
	 */
	public KeyedCipher createCipher(String _c) throws ImportException {
		switch (type) {
		case 5:
			String uc = _c.toUpperCase();
			KeyedCipher cipher;
			if (uc.equals("AES/CCM/NOPADDING")) {
				cipher = new AesCipherEngine((byte) 0);

			} else if (uc.equals("AES/GCM/NOPADDING")) {
				cipher = new AesCipherEngine((byte) 1);
			} else {
				// The registry is looked up with the name as given, so this lookup is
				// case-sensitive, unlike the two AES checks above.
				Provider3 source = (Provider3) CipherModeRegistry.cipherModes.get(_c);
				if (source != null) {
					return (KeyedCipher) source.get();
				}

				ErrorThrower.throwIllegalArgumentMessage("Unknown AEADCipher " + _c);
				cipher = null;
			}
			return cipher;
		default:
			return new JceCipher(_c);
		}
	}

	/**
	 * Allocates a new bitmap on each call; getDirtyBitmap does the same, and putBitmap recycles
	 * what it receives.
	 */
	@Override
	public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	@Override
	public void putBitmap(Bitmap bm) {
		bm.recycle();
	}

	@Override
	public Bitmap getDirtyBitmap(int width, int height, Bitmap.Config cfg) {
		return Bitmap.createBitmap(width, height, cfg);
	}

	@Override
	public Bitmap obtain(int width, int height, Bitmap.Config config) {

		switch (type) {
		case 22:
			// Both branches obtain the bitmap from the ImagePool stored in the socket field of
			// UsbStorageHelper's instance.
			return ((ImagePool) UsbStorageHelper.getInstance().socket).obtain(width, height, config);
		default:
			return ((ImagePool) UsbStorageHelper.getInstance().socket).obtain(width, height, config);
		}

	}



	@Override
	public Throwable map(final Throwable e) {
		// A TransferException is returned as is, and any other Throwable is wrapped in one, so
		// callers always get a TransferException.
		return e instanceof TransferException ? (TransferException) e : new TransferException(e);
	}

	@Override
	public boolean verify(Smb2Packet packet, SecretKey hmacKey) {
		// Delegates to Signer.verify with the packet's raw bytes, its header cast to PacketHeader,
		// and this instance as the last argument.
		return Signer.verify(packet.getBytes(), hmacKey, (PacketHeader) packet.getHeader(), this);
	}

	@Override
	public java.io.File resolveFile(String id) {
		return null;
	}

	@Override
	public void persist() {
	}

	@Override
	public java.util.List<Cookie> getCookies() {
		// Returns an immutable empty list, so callers cannot add cookies to it.
		return Collections.emptyList();
	}

	@Override
	public void saveCookies(Request2 uri, java.util.List listAdapter) {

	}

	@Override
	public String toString() {
		// Type 17 prints "SOME"; every other type uses the default Object form.
		switch (type) {
		case 17:
			return "SOME";
		default:
			return super.toString();
		}
	}

	@Override
	public void init(SecureRandom secureRandom) {
		byte mode = type;
	}

}
