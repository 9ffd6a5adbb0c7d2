package libs;

import com.hierynomus.sshj.transport.cipher.GcmCiphers;

/** AES in GCM mode (RFC 5647 as OpenSSH names it): 16-byte blocks, a 12-byte nonce. */
public final class GcmCipherFactory extends BuiltinFactory {
	public GcmCipherFactory(int keyBits, String name) {
		super(new GcmCiphers.Factory(12, 16, keyBits, name, "AES", "GCM"));
	}
}
