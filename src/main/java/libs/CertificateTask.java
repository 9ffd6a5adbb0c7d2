package libs;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.SpannableStringBuilder;

import com.fenbemex.beta.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads what MediaMetadataHelper.openMedia shows for a file without tags, behind the waiting
 * dialog: kind 0 the certificates of a signature block (.rsa, .dsa), kind 1 the signer
 * certificates of an APK, kind 2 the description of a torrent file.
 */
public final class CertificateTask implements ResultListener {
	public final FileEntry7 file;
	public final Activity activity;
	public final byte kind;

	public CertificateTask(FileEntry7 file, Activity activity, byte kind) {
		this.file = file;
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onResult(ByteProgressListener listener) {
		try {
			switch (kind) {
				case 1: {
					PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(file.toLocalFile(null, null).getPath(), PackageManager.GET_SIGNATURES);
					final ArrayList certs = new ArrayList();
					CertificateFactory factory = CertificateFactory.getInstance("X.509");
					for (Signature signature : info.signatures) {
						certs.add(factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray())));
					}
					activity.runOnUiThread(() -> MediaMetadataHelper.showCertificates(certs));
					break;
				}
				case 2: {
					final CharSequence text = describeTorrent(readAll());
					activity.runOnUiThread(() -> MediaMetadataHelper.showMetadataDialog(text));
					break;
				}
				default: {
					final byte[] data = readAll();
					activity.runOnUiThread(() -> MediaMetadataHelper.showCertificate(data));
				}
			}
		} catch (Throwable e) {
			AppLogger.errorFormat("META_HELPER", "CERT", StringUtils2.stackTraceOf(e));
			ToastUtils.show(R.string.failed);
		}
	}

	private byte[] readAll() throws java.io.IOException {
		InputStream in = file.openStream(0L);
		try {
			return IoUtils.readAllBytes(in);
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/** Name, size, file count, trackers, creator and comment of a torrent's bencoded dictionary. */
	public static CharSequence describeTorrent(byte[] data) {
		Map torrent = (Map) decode(data, new int[1]);
		Map info = (Map) torrent.get("info");
		int color = ThemeUtils.getColor("TEXT_POPUP_SECONDARY", "#000000");
		ArrayList<CharSequence> lines = new ArrayList<>();
		long size = info.get("length") instanceof Long ? (Long) info.get("length") : 0L;
		List files = info.get("files") instanceof List ? (List) info.get("files") : new ArrayList();
		for (Object f : files) {
			size += (Long) ((Map) f).get("length");
		}
		MediaMetadataHelper.addTagLine(lines, text(info.get("name")), R.string.name, color);
		MediaMetadataHelper.addTagLine(lines, DisplayUtils.formatSize(size), R.string.size, color);
		MediaMetadataHelper.addTagLine(lines, String.valueOf(Math.max(1, files.size())), R.string.files, color);
		if (torrent.get("creation date") instanceof Long) {
			MediaMetadataHelper.addTagLine(lines, LocaleHelper.formatSmartDate((Long) torrent.get("creation date") * 1000L, true, true), R.string.created, color);
		}
		if (torrent.get("created by") != null) {
			MediaMetadataHelper.addTagLine(lines, text(torrent.get("created by")), R.string.meta_encoder, color);
		}
		if (torrent.get("comment") != null) {
			MediaMetadataHelper.addTagLine(lines, text(torrent.get("comment")), R.string.meta_comment, color);
		}
		if (torrent.get("announce") != null) {
			MediaMetadataHelper.addTagLine(lines, text(torrent.get("announce")), 0, color);
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		for (CharSequence line : lines) {
			sb.append(line).append("\n");
		}
		return sb;
	}

	private static String text(Object bytes) {
		return new String((byte[]) bytes, StandardCharsets.UTF_8);
	}

	/** One bencoded value at pos[0]: Long, byte[], List or a Map with String keys. */
	public static Object decode(byte[] data, int[] pos) {
		byte c = data[pos[0]];
		if (c == 'i') {
			int end = indexOf(data, (byte) 'e', pos[0]);
			long value = Long.parseLong(new String(data, pos[0] + 1, end - pos[0] - 1, StandardCharsets.US_ASCII));
			pos[0] = end + 1;
			return value;
		}
		if (c == 'l' || c == 'd') {
			pos[0]++;
			ArrayList list = new ArrayList();
			TreeMap map = new TreeMap();
			while (data[pos[0]] != 'e') {
				if (c == 'l') {
					list.add(decode(data, pos));
				} else {
					String key = text(decode(data, pos));
					map.put(key, decode(data, pos));
				}
			}
			pos[0]++;
			return c == 'l' ? list : map;
		}
		int colon = indexOf(data, (byte) ':', pos[0]);
		int length = Integer.parseInt(new String(data, pos[0], colon - pos[0], StandardCharsets.US_ASCII));
		byte[] value = new byte[length];
		System.arraycopy(data, colon + 1, value, 0, length);
		pos[0] = colon + 1 + length;
		return value;
	}

	private static int indexOf(byte[] data, byte b, int from) {
		for (int i = from; i < data.length; i++) {
			if (data[i] == b) {
				return i;
			}
		}
		throw new IllegalArgumentException("bencode");
	}
}
