package com.fenbemex.activities;

import com.fenbemex.libs.MixBox;
import com.fenbemex.libs.MixBox$FileData;
import com.fenbemex.libs.MixBox$FileFilter;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the app's native "mixbox" library (not in this build) in its five calls that
 * read local folders, remove them, run a command and order a listing: file describes one path (with a link's target), ls hands each child of a
 * folder to the filter, rm deletes a path (a folder with all it holds when recursive), execute runs a command, sort orders a list;
 * and the SMB server's AES-CCM and AES-GCM (smbAesCcm, smbAesGcm), done with Bouncy Castle.
 */
@Implements(MixBox.class)
public class ShadowMixBox {
	@Implementation
	protected static MixBox$FileData file(String path) {
		File file = new File(path);
		return file.exists() ? describe(file) : null;
	}

	@Implementation
	protected static void ls(String path, MixBox$FileFilter filter, boolean showHidden, boolean followLinks) {
		File[] children = new File(path).listFiles();
		if (children == null) {
			throw new IllegalStateException("cannot list " + path);
		}
		// Dot files too: every call in the app passes showHidden false, and the app drops them itself
		// unless its "show hidden" setting is on.
		for (File child : children) {
			filter.accept(describe(child));
		}
	}

	@Implementation
	protected static boolean rm(String path, boolean recursive, boolean force, boolean secure) {
		File file = new File(path);
		File[] children = recursive ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				rm(child.getPath(), true, force, secure);
			}
		}
		return file.delete();
	}

	/** Runs the command through sh and returns what it printed, as the native helper runs a command without root. */
	@Implementation
	protected static String execute(String command, int timeout) throws Exception {
		Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		process.waitFor();
		return output;
	}

	/** Sorts the list in place by the comparator, as the native helper orders a listing. */
	@Implementation
	protected static boolean sort(List list, Comparator comparator) {
		list.sort(comparator);
		return true;
	}

	/** AES-CCM of the SMB3 transform (native in the app): input to output, the tag after the cipher text; the output's length. */
	@Implementation
	protected static int smbAesCcm(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output,
			int outputOffset, int tagLength) {
		return aead(new org.bouncycastle.crypto.modes.CCMBlockCipher(org.bouncycastle.crypto.engines.AESEngine.newInstance()), encrypt, key, nonce, aad, input,
				inputOffset, inputLength, output, outputOffset, tagLength);
	}

	/** AES-GCM of the SMB3 transform (native in the app), as smbAesCcm. */
	@Implementation
	protected static int smbAesGcm(boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input, int inputOffset, int inputLength, byte[] output,
			int outputOffset, int tagLength) {
		return aead(org.bouncycastle.crypto.modes.GCMBlockCipher.newInstance(org.bouncycastle.crypto.engines.AESEngine.newInstance()), encrypt, key, nonce, aad,
				input, inputOffset, inputLength, output, outputOffset, tagLength);
	}

	/** Seals or opens inputLength bytes (opening reads the tag after them); -1 when the tag does not match. */
	private static int aead(org.bouncycastle.crypto.modes.AEADBlockCipher cipher, boolean encrypt, byte[] key, byte[] nonce, byte[] aad, byte[] input,
			int inputOffset, int inputLength, byte[] output, int outputOffset, int tagLength) {
		cipher.init(encrypt, new org.bouncycastle.crypto.params.AEADParameters(new org.bouncycastle.crypto.params.KeyParameter(key), tagLength * 8, nonce, aad));
		int length = encrypt ? inputLength : inputLength + tagLength;
		try {
			int done = cipher.processBytes(input, inputOffset, length, output, outputOffset);
			return done + cipher.doFinal(output, outputOffset + done);
		} catch (org.bouncycastle.crypto.InvalidCipherTextException e) {
			return -1;
		}
	}

	private static MixBox$FileData describe(File file) {
		long time = file.lastModified();
		// A symbolic link reports where it points, as the native listing does.
		String linkedTo = "";
		try {
			linkedTo = java.nio.file.Files.readSymbolicLink(file.toPath()).toString();
		} catch (Exception notALink) {
		}
		return new MixBox$FileData(file.isDirectory(), file.getName(), file.length(), time, time, time, linkedTo, file.canRead(),
				file.canWrite());
	}
}
