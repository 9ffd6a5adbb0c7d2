/*
 * Describes one signer: a non-empty name, a key pair, a private copy of its certificates and a v3
 * flag. setLineage then records a minimum SDK and a lineage, after checking that both fit that
 * signer.
 */
package libs;

import com.android.apksig.SigningCertificateLineage;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public final class SignerConfig {
	public boolean deprecatedSigning;
	public int minSdkVersion;
	public SigningCertificateLineage signerLineage;
	public final boolean v3Enabled;
	public final String name;
	public final ByteReader keyPair;
	public final ArrayList<X509Certificate> certificates;

	public SignerConfig(String name, ByteReader keyPair, List<X509Certificate> certificates, boolean v3Enabled) {
		// A null or empty name is rejected before any field is set.
		if (StringUtils2.isEmpty(name)) {
			ErrorThrower.throwIllegalArgumentMessage("Empty name");
			throw null;
		}
		this.name = name;
		this.keyPair = keyPair;
		// Copied, so later changes to the caller's list do not change this config.
		this.certificates = new ArrayList<>(certificates);
		this.v3Enabled = v3Enabled;
	}

	public void setLineage(SigningCertificateLineage lineage, int minSdkVersion) {
		if (minSdkVersion >= 28) {
			// SDK 28 to 32 is stored as 28, and 33 or above as given, e.g. 30 gives 28 and 34
			// gives 34.
			this.minSdkVersion = minSdkVersion < 33 ? 28 : minSdkVersion;

			// A non-null lineage must contain the first certificate; with an empty certificate
			// list, get(0) throws.
			if (lineage != null && !lineage.isCertificateInLineage(certificates.get(0))) {
				throw new IllegalArgumentException("The provided lineage does not contain the signing certificate, "
						+ certificates.get(0).getSubjectDN() + ", for this SignerConfig");
			}

			this.signerLineage = lineage;
			return;
		}
		// SDK versions below 28 are rejected here.
		ErrorThrower.throwIllegalArgumentMessage("SDK targeted signing config is only supported with the V3 signature scheme on Android P (SDK version 28) and later");
	}
}
