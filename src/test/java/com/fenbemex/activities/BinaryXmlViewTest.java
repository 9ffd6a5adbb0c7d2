package com.fenbemex.activities;

import static org.junit.Assert.assertTrue;

import com.fenbemex.beta.R;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipFile;

import libs.LocaleHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class BinaryXmlViewTest {
	/** A compiled manifest opened in the code editor reads as XML text; one with a damaged string pool is refused ("not possible") and the editor closes. */
	@Test
	public void decodesCompiledManifestAndRefusesDamagedOne() throws Exception {
		byte[] manifest = compiledManifest();
		File good = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "BinaryXml/AndroidManifest.xml"), manifest);
		CodeEditorActivity activity = FileJobs.view(CodeEditorActivity.class, good, "text/xml");
		FileJobs.until(200, () -> activity.currentEditor != null && activity.currentEditor.layout != null && activity.currentEditor.layout.text != null
				&& activity.currentEditor.layout.text.length() > 0);
		String text = String.valueOf(activity.currentEditor.layout.text);
		assertTrue(text, text.startsWith("<?xml") && text.contains("<manifest") && text.contains("package=\"com.fenbemex.beta\"")
				&& text.contains("</manifest>"));

		// The header stays whole, so the file still reads as compiled XML; its first string points past the end.
		byte[] damaged = manifest.clone();
		damaged[36] = damaged[37] = damaged[38] = 0x7F;
		File bad = FileJobs.write(new File(VolumeRegistry.getExternalPath(), "BinaryXml/damaged/AndroidManifest.xml"), damaged);
		ShadowToast.reset();
		CodeEditorActivity refused = FileJobs.view(CodeEditorActivity.class, bad, "text/xml");
		String notPossible = LocaleHelper.getString(R.string.not_possible);
		FileJobs.until(200, () -> refused.isFinishing() && ShadowToast.showedToast(notPossible));
		assertTrue(refused.isFinishing());
		assertTrue(ShadowToast.showedToast(notPossible));
	}

	/** The app's own AndroidManifest.xml as aapt compiled it for this build. */
	private static byte[] compiledManifest() throws Exception {
		Properties config = new Properties();
		try (InputStream in = BinaryXmlViewTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		try (ZipFile apk = new ZipFile(config.getProperty("android_resource_apk"));
				InputStream in = apk.getInputStream(apk.getEntry("AndroidManifest.xml"))) {
			return in.readAllBytes();
		}
	}
}
