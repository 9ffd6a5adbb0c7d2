/*
 * Plain holder for one EncFS setup: its config, name encoder, IV, salt, MAC and key, plus known
 * config-file suffixes.
 */
package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class EncFsConfig {
	public static final String extensions[] = { ".encfs5", ".encfs4", ".encfs3", ".encfs2", ".encfs" };

	public EncfsConfig config;
	public EncfsVolume nameEncoder;
	public byte[] iv;
	public byte[] salt;
	public Mac mac;
	public SecretKeySpec key;
}
