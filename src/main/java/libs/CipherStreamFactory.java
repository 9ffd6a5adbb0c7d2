/*
 * Carries four untyped slots whose meaning depends on which of its three methods is used.
 * createCipherStream reads a header, an AES key, a Wrapper2 and an optional File. accept reads a
 * thread, a parent path, a QueryContext and an AtomicReference. onResult reads a set, an Activity,
 * a BrowseDrawerController and a String. Each method casts the slots to its own types, so an
 * instance serves only the role it was built for.
 */
package libs;

import android.app.Activity;

import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherStreamFactory implements ResultListener, MixBox$FileFilter {
	public final Object data;
	public final Object key;
	public final Object holder;
	public final Serializable extra;

	public CipherStreamFactory(Object obj, Object obj2, Object obj3, Serializable serializable) {
		this.data = obj;
		this.key = obj2;
		this.holder = obj3;
		this.extra = serializable;
	}

	/**
	 * The counter block is 16 bytes, with zeros after the 8 copied header bytes, so the header
	 * must hold at least 24 bytes. The stream is also stored in the Wrapper2 for its owner; any
	 * failure, such as a short header or a file that can't be opened, shows an error toast and
	 * returns null.
	 */
	public CtrCipherOutputStream createCipherStream(OutputStream stream) {
		byte[] header = (byte[]) this.data;
		SecretKeySpec spec = (SecretKeySpec) this.key;
		Wrapper2 target = (Wrapper2) this.holder;
		java.io.File file = (java.io.File) this.extra;
		try {
			IvParameterSpec defaultIv = CryptoUtils.defaultIv;
			// 8 header bytes from offset 16 fill the front of the counter block
			byte[] iv = new byte[16];
			System.arraycopy(header, 16, iv, 0, 8);
			Cipher instance = Cipher.getInstance("AES/CTR/NOPADDING");
			// Mode 1 is Cipher.ENCRYPT_MODE.
			instance.init(1, spec, new IvParameterSpec(iv));
			CtrCipherOutputStream out = new CtrCipherOutputStream(header, stream, instance, spec, file != null ? new FileOutputStream(file) : null);
			target.target = out;
			return out;
		} catch (Throwable e) {
			ToastUtils.showError(StringUtils.errorMessage(e));
			return null;
		}
	}

	@Override
	public boolean accept(MixBox$FileData mixBox$FileData) {
		Thread thread = (Thread) this.data;
		String str = (String) this.key;
		QueryContext queryContext = (QueryContext) this.holder;
		TypeProbe probe = (TypeProbe) queryContext.filter;
		AtomicReference atomicReference = (AtomicReference) this.extra;
		// Returns true when the thread was interrupted, when a match was stored in the
		// AtomicReference, or when the caught error is an interruption; null data, a non-match and
		// other logged errors give false.
		if (ThreadUtils.isInterrupted(thread)) {
			return true;
		}
		try {
			if (mixBox$FileData != null) {
				String path = StringUtils2.joinPath(str, mixBox$FileData.name);
				// An inactive probe lets every name through to the QueryContext test.
				if (!probe.isActive() || probe.accepts(path, mixBox$FileData.isdir)) {
					FileEntry7 state = RootFileProvider.toFileEntry(mixBox$FileData, str);
					if (queryContext.matches(state)) {
						atomicReference.set(state);
						return true;
					}
				}
			}
		} catch (Throwable th2) {
			if (ThreadUtils.isInterruption(th2)) {
				return true;
			}
			AppLogger.errorFormat("SDExplorer", "accept", StringUtils2.describeMessage(th2));
		}
		return false;
	}

	@Override
	public void onResult(ByteProgressListener byteProgressListener) {
		HashSet set = (HashSet) this.data;
		Activity activity = (Activity) this.key;
		BrowseDrawerController hub = (BrowseDrawerController) this.holder;
		// On the UI thread once this waiting task is over: shareFiles starts a waiting task of its own,
		// which TaskRunner drops while this one runs.
		activity.runOnUiThread(() -> hub.shareFiles(set, (String) this.extra));
	}
}
