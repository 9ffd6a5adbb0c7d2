package libs;

import static org.junit.Assert.assertEquals;

import com.fenbemex.activities.FileJobs;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An APK's manifest read by the app's APK reader (ArchiveFileSystem), its references resolved in the APK's resources. */
@RunWith(RobolectricTestRunner.class)
public class ApkManifestTest {
	/** A version name that is a string with British and American values reads as the one of the reader's locale, en-US. */
	@Test
	public void referenceTakesValueOfLocaleRegion() throws Exception {
		File dir = Files.createTempDirectory("apk-manifest").toFile();
		FileJobs.write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.regions\""
				+ " android:versionCode=\"3\" android:versionName=\"@string/ver\"/>");
		FileJobs.write(new File(dir, "res/values/strings.xml"), "<resources><string name=\"ver\">1.0</string></resources>");
		FileJobs.write(new File(dir, "res/values-en-rGB/strings.xml"), "<resources><string name=\"ver\">1.0-gb</string></resources>");
		FileJobs.write(new File(dir, "res/values-en-rUS/strings.xml"), "<resources><string name=\"ver\">1.0-us</string></resources>");
		File apk = new File(dir, "regions.apk");
		// Compiled as the build compiles the app's own resources.
		Process aapt = new ProcessBuilder("aapt", "package", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
				"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		ArchiveFileSystem reader = new ArchiveFileSystem(SdFileSystem.fromFile(apk), false);
		try {
			reader.loadManifest();
			assertEquals("1.0-us", reader.manifestInfo.thumbnail);
		} finally {
			reader.close();
		}
	}
}
