package libs;

import java.util.ArrayList;

/**
 * The values read from an APK's manifest, collected while it is parsed; new MobiBook(builder)
 * keeps them as the package's info.
 */
public final class ApkInfoBuilder {
	public String packageName;
	public String label;
	public String icon;
	public String versionName;
	public Long versionCode;
	public String minSdkVersion;
	public String targetSdkVersion;
	public String maxSdkVersion;
	public ArrayList entries = new ArrayList();
}
