package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.apksig.ApkVerifier;
import com.fenbemex.beta.R;
import com.fenbemex.widgets.MiCombo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import libs.BaseDialog;
import libs.FileEntry7;
import libs.HashDialog;
import libs.InfoDialog;
import libs.HttpServerWidget;
import libs.ImageCrypto;
import libs.KeyCertPair;
import libs.ListEntry;
import libs.LocaleHelper;
import libs.MessageDialog;
import libs.OptionDialog;
import libs.SigningKeys;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The key store, certificate, checksum and signing jobs, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class KeyJobsTest {
	private BrowseActivity activity;

	private File open(String name) throws Exception {
		FileJobs.installFromStore();
		File dir = new File(VolumeRegistry.getExternalPath(), "KeyJobs/" + name);
		dir.mkdirs();
		return dir;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		FileJobs.until(100, done);
		assertTrue(done.getAsBoolean());
	}

	/** As await, stopping at the looper task that makes done hold (FileJobs.step). */
	private static void step(BooleanSupplier done) throws InterruptedException {
		FileJobs.step(100, done);
		assertTrue(done.getAsBoolean());
	}

	/** The EditTexts of the dialog, in the order they were added. */
	private static List<EditText> inputs(View view, List<EditText> into) {
		if (view instanceof EditText) {
			into.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				inputs(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/** Long-presses the named item of the open folder, as the user selects it. */
	private void select(String name) throws InterruptedException {
		FileJobs.longPress(activity, name);
	}

	/**
	 * Add menu, key store: the password must be re-entered, and match; then an empty PKCS12 store is written under the password
	 * and opens in the key store viewer, whose add makes a key under the new key's password and delete removes it.
	 */
	@Test
	public void addMenuKeystoreWritesStoreAndViewerAddsAndDeletesKey() throws Exception {
		File dir = open("NewStore");
		activity = FileJobs.openFolder(dir);
		activity.drawer.action(activity.getCurrentGrid(), new ListEntry(R.id.menu_keystore));
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.string.enter_name)).setText("mine");
		((EditText) dialog.findViewById(R.string.enter_key)).setText("secret");
		dialog.okButton.performClick();
		assertEquals(LocaleHelper.getString(R.string.reenter), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.string.reenter)).setText("secreT");
		dialog.okButton.performClick();
		assertEquals(LocaleHelper.getString(R.string.key_not_matched), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.string.reenter)).setText("secret");
		dialog.okButton.performClick();
		File store = new File(dir, "mine.p12");
		assertEquals(0, load(store).size());
		BaseDialog viewer = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(viewer != dialog && viewer.isShowing() && viewer.findViewById(R.string.alias) instanceof MiCombo);

		viewer.findViewById(R.string.add).performClick();
		BaseDialog newKey = (BaseDialog) ShadowDialog.getLatestDialog();
		((EditText) newKey.findViewById(R.string.alias)).setText("signer");
		((EditText) newKey.findViewById(R.string.enter_key)).setText("keypass");
		((EditText) newKey.findViewById(R.string.reenter)).setText("keypass");
		((EditText) newKey.findViewById(111)).setText("KeyJobs Key");
		newKey.okButton.performClick();
		step(() -> !newKey.isShowing());
		KeyStore keys = load(store);
		assertTrue(keys.getKey("signer", "keypass".toCharArray()) instanceof PrivateKey);
		assertTrue(((X509Certificate) keys.getCertificate("signer")).getSubjectX500Principal().getName().contains("CN=KeyJobs Key"));
		MiCombo aliases = (MiCombo) viewer.findViewById(R.string.alias);
		assertEquals("signer", ((ListEntry) aliases.getSelectedItem()).getTitle().toString());

		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		viewer.findViewById(R.string.delete).performClick();
		((BaseDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		assertEquals(0, load(store).size());
	}

	/**
	 * Edit on a JKS store: its store password is asked, a wrong one gets the wrong-key toast and the dialog stays; the right
	 * one opens the key store viewer on its alias, whose view shows the alias's certificate and delete removes the alias
	 * from the file.
	 */
	@Test
	public void editKeyStoreAsksPasswordAndViewerDeletesAlias() throws Exception {
		File dir = open("EditStore");
		KeyCertPair pair = ImageCrypto.createSelfSignedCert("RSA", 2048, "SHA256withRSA", 1,
				ImageCrypto.buildDistinguishedName(new String[]{"KeyJobs Store"}));
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(null, null);
		keys.setKeyEntry("mykey", pair.privateKey, "key-pw-2".toCharArray(), new Certificate[]{pair.certificate});
		File store = new File(dir, "store.jks");
		try (FileOutputStream out = new FileOutputStream(store)) {
			keys.store(out, "store-pw-1".toCharArray());
		}
		activity = FileJobs.openFolder(dir);
		select(store.getName());
		activity.drawer.getNavigator().performClick(R.id.menu_edit);
		BaseDialog ask = (BaseDialog) ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.string.enter_pass)).setText("store-pw-x");
		ask.okButton.performClick();
		assertEquals(LocaleHelper.getString(R.string.wrong_key), ShadowToast.getTextOfLatestToast());
		assertTrue(ask.isShowing());

		((EditText) ask.findViewById(R.string.enter_pass)).setText("store-pw-1");
		ask.okButton.performClick();
		BaseDialog viewer = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(!ask.isShowing() && viewer.isShowing());
		assertEquals("mykey", ((ListEntry) ((MiCombo) viewer.findViewById(R.string.alias)).getSelectedItem()).getTitle().toString());

		// An asked-for dialog within 500 ms (real time) of the last one is dropped (BaseDialog.show).
		Thread.sleep(500);
		viewer.findViewById(R.string.view).performClick();
		BaseDialog certificate = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(certificate != viewer && ((TextView) certificate.findViewById(R.id.message)).getText().toString().contains("CN=KeyJobs Store"));
		certificate.dismiss();
		Thread.sleep(500);
		viewer.findViewById(R.string.delete).performClick();
		((BaseDialog) ShadowDialog.getLatestDialog()).okButton.performClick();
		keys = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "store-pw-1".toCharArray());
		}
		assertEquals(0, keys.size());
	}

	/** The PKCS12 store file, opened with the password "secret". */
	private static KeyStore load(File store) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, "secret".toCharArray());
		}
		return keys;
	}

	/** Server screen: a saved key store shows its certificate; a wrong store password gets the wrong-key toast. */
	@Test
	public void serverKeyStoreShowsCertificateAndRefusesWrongPassword() throws Exception {
		File store = new File(open("Server"), "server.p12");
		KeyCertPair pair = ImageCrypto.createSelfSignedCert("RSA", 2048, "SHA256withRSA", 1,
				ImageCrypto.buildDistinguishedName(new String[]{"KeyJobs Server", "Tests"}));
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("server", pair.privateKey, "keypass".toCharArray(), new Certificate[]{pair.certificate});
		try (FileOutputStream out = new FileOutputStream(store)) {
			keys.store(out, "storepass".toCharArray());
		}
		ConfigServerActivity screen = Robolectric.buildActivity(ConfigServerActivity.class,
				HttpServerWidget.createConfigIntent(RuntimeEnvironment.getApplication())).setup().get();
		for (String password : new String[]{"storepass", "wrong"}) {
			screen.findViewById(R.id.custom_key).performClick();
			BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
			List<EditText> fields = inputs(dialog.getWindow().getDecorView(), new ArrayList<>());
			fields.get(0).setText(store.getPath());
			fields.get(1).setText("keypass");
			fields.get(2).setText(password);
			dialog.okButton.performClick();
			assertFalse(dialog.isShowing());
			ShadowToast.reset();
			screen.findViewById(R.id.certificate).performClick();
			if (password.equals("wrong")) {
				await(() -> LocaleHelper.getString(R.string.wrong_key).equals(ShadowToast.getTextOfLatestToast()));
			} else {
				await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog() != dialog);
				String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
				assertTrue(text, text.contains("CN=KeyJobs Server") && text.contains("SHA256withRSA"));
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
	}

	/**
	 * The properties' hash types row opens the hash dialog over the properties: titled with the file, it shows the eight
	 * hashes of the list, each as Java's digests and the published QuickXorHash and Dropbox content hash give it, and
	 * copy puts them all on the clipboard.
	 */
	@Test
	public void hashDialogShowsAndCopiesChecksums() throws Exception {
		File dir = open("Hashes");
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7 + i / 251);
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "data.bin"))) {
			out.write(data);
		}
		CRC32 crc = new CRC32();
		crc.update(data);
		// QuickXorHash: input bit b of byte i is xored into bit (11 * i + b) mod 160, then the length (little-endian) into bytes 12 to 19.
		byte[] quickXor = new byte[20];
		for (int bit = 0; bit < data.length * 8; bit++) {
			int at = (int) ((11L * (bit / 8) + bit % 8) % 160);
			quickXor[at / 8] ^= (byte) (((data[bit / 8] >> (bit % 8)) & 1) << (at % 8));
		}
		for (int i = 0; i < 8; i++) {
			quickXor[12 + i] ^= (byte) ((long) data.length >>> (8 * i));
		}
		// The Dropbox content hash: the SHA-256 of the blocks' SHA-256s; 5,000 bytes are one 4 MiB block.
		String expected = "CRC-32: " + String.format("%08X", crc.getValue()) + "\nMD5: " + hex(digest("MD5", data)) + "\nSHA-1: " + hex(digest("SHA-1", data))
				+ "\nSHA-256: " + hex(digest("SHA-256", data)) + "\nSHA-384: " + hex(digest("SHA-384", data)) + "\nSHA-512: " + hex(digest("SHA-512", data))
				+ "\nQuickXor: " + hex(quickXor) + "\nDropBoxHash: " + hex(digest("SHA-256", digest("SHA-256", data))) + "\n";
		activity = FileJobs.openFolder(dir);
		ArrayList items = activity.getCurrentGrid().getIAdapter().getItems();
		activity.showDialog(null, new ArrayList(items.subList(0, 1)));
		InfoDialog info = (InfoDialog) ShadowDialog.getLatestDialog();
		step(() -> info.pager.currentView != null);
		info.pager.currentView.findViewById(R.id.info_hash_types).performClick();
		step(() -> ShadowDialog.getLatestDialog() instanceof HashDialog);
		HashDialog hashes = (HashDialog) ShadowDialog.getLatestDialog();
		step(() -> hashes.pager.currentView != null);
		String title = ((TextView) hashes.findViewById(R.id.dialog_title)).getText().toString();
		assertTrue(title, title.endsWith("data.bin"));
		int[] rows = {R.id.info_crc32, R.id.info_md5, R.id.info_sha1, R.id.info_sha256, R.id.info_sha384, R.id.info_sha512, R.id.info_qx, R.id.info_dbc};
		// A hidden row is never filled, and the copy leaves it out.
		await(() -> java.util.Arrays.stream(rows).allMatch(row -> ((TextView) hashes.pager.currentView.findViewById(row)).getText().toString().matches("[0-9A-F]+")));
		hashes.pager.currentView.findViewById(R.id.copy_link).performClick();
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	private static byte[] digest(String algorithm, byte[] data) throws Exception {
		return java.security.MessageDigest.getInstance(algorithm).digest(data);
	}

	private static String hex(byte[] bytes) {
		return String.format("%0" + bytes.length * 2 + "X", new java.math.BigInteger(1, bytes));
	}

	/** Signs the file in dir with the key picked in the sign dialog, as Sign and the paste into the folder run it; waits for the job's toast. */
	private void sign(File dir, File file, String key) throws Exception {
		BooleanSupplier asked = () -> ShadowDialog.getLatestDialog() instanceof OptionDialog && ShadowDialog.getLatestDialog().isShowing();
		// A fresh screen each time: one closes 350 ms (looper time) after it starts, and the selection bar's animations take looper time;
		// again on a new screen when it closed before the key dialog showed, as waiting for the listing moves the looper's clock.
		for (int i = 0; i < 3 && !asked.getAsBoolean(); i++) {
			activity = FileJobs.openFolder(dir);
			ShadowToast.reset();
			if (FileJobs.findTask(file.getPath()) == null) {
				select(file.getName());
				activity.drawer.getNavigator().performClick(R.id.menu_sign);
				await(() -> FileJobs.findTask(file.getPath()) != null);
			}
			// What the paste into the folder runs (70 ms later, through TaskStarter).
			activity.drawer.executeTask(FileJobs.findTask(file.getPath()).id, dir.getPath(), activity.getCurrentGrid().getIAdapter().getFileSystem(), null);
			FileJobs.until(100, () -> asked.getAsBoolean() || activity.isFinishing());
		}
		await(asked);
		OptionDialog keys = (OptionDialog) ShadowDialog.getLatestDialog();
		keys.listView.performItemClick(null, keys.getItems().indexOf(key), 0);
		await(() -> FileJobs.findTask(file.getPath()) == null && ShadowToast.getTextOfLatestToast() != null);
	}

	/** Sign of an APK with no manifest: it fails with the failed toast and leaves no "_signed" file. */
	@Test
	public void failedSignLeavesNoOutput() throws Exception {
		File dir = open("SignFail");
		FileJobs.zip(new File(dir, "nomanifest.apk"), new String[][]{{"a.txt", "alpha"}});
		sign(dir, new File(dir, "nomanifest.apk"), SigningKeys.defaultKey);
		assertEquals(LocaleHelper.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		assertEquals("[nomanifest.apk]", java.util.Arrays.toString(dir.list()));
	}

	/** Sign of a selected JAR: the default key (DEBUG, shipped in the assets) gives a verified lib_signed.jar; a key the app does not ship gets the key-missing toast and no file. */
	@Test
	public void signJobSignsWithDefaultKeyAndReportsMissingKey() throws Exception {
		File dir = open("Sign");
		File jar = FileJobs.zip(new File(dir, "lib.jar"), new String[][]{{"a.txt", "alpha"}});
		for (String key : new String[]{SigningKeys.defaultKey, SigningKeys.releaseKey}) {
			sign(dir, jar, key);
		}
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(SigningKeys.releaseKey));
		assertEquals(2, dir.list().length);
		ApkVerifier.Result result = new ApkVerifier.Builder(new File(dir, "lib_signed.jar"))
				.setMinCheckedPlatformVersion(1).setMaxCheckedPlatformVersion(23).build().verify();
		assertTrue(String.valueOf(result.getErrors()), result.isVerified() && result.isVerifiedUsingV1Scheme());
		assertTrue(result.getSignerCertificates().get(0).getSubjectX500Principal().getName().contains("CN=DEBUG"));
	}

	/** Metadata of a selected signature block (.RSA), as the action bar's metadata runs it: the signer's certificate is shown. */
	@Test
	public void signatureBlockShowsSignerCertificate() throws Exception {
		File dir = open("Block");
		KeyCertPair pair = ImageCrypto.createSelfSignedCert("RSA", 2048, "SHA256withRSA", 1,
				ImageCrypto.buildDistinguishedName(new String[]{"KeyJobs Signer"}));
		FileJobs.write(new File(dir, "CERT.RSA"), pair.certificate.getEncoded());
		activity = FileJobs.openFolder(dir);
		select("CERT.RSA");
		activity.drawer.getNavigator().performClick(R.id.menu_metadata);
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString().contains("CN=KeyJobs Signer"));
	}

	/** Metadata of a damaged signature block (a cut certificate): the failed toast, no certificate dialog. */
	@Test
	public void damagedSignatureBlockFails() throws Exception {
		File dir = open("BadBlock");
		byte[] der = ImageCrypto.createSelfSignedCert("RSA", 2048, "SHA256withRSA", 1,
				ImageCrypto.buildDistinguishedName(new String[]{"KeyJobs Signer"})).certificate.getEncoded();
		FileJobs.write(new File(dir, "BAD.RSA"), java.util.Arrays.copyOf(der, der.length / 2));
		activity = FileJobs.openFolder(dir);
		select("BAD.RSA");
		activity.drawer.getNavigator().performClick(R.id.menu_metadata);
		await(() -> LocaleHelper.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
	}
}
