package libs;

import com.hierynomus.sshj.transport.cipher.StreamCiphers;

/** An RC4 ("arcfour") stream cipher: SSH name, key bits, JCA algorithm. */
public final class StreamCipherFactory extends BuiltinFactory {
	public StreamCipherFactory(String name, int keyBits, String algorithm) {
		super(new StreamCiphers.Factory(keyBits, name, algorithm, "ECB"));
	}
}
