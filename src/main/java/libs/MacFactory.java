package libs;

import com.hierynomus.sshj.transport.mac.Macs;

/**
 * A MAC: SSH name, JCA algorithm, the length sent, the digest length and encrypt-then-mac.
 */
public final class MacFactory extends BuiltinFactory {
	public MacFactory(String name, String algorithm, int length, int digestLength, boolean etm) {
		super(new Macs.Factory(name, algorithm, length, digestLength, etm));
	}
}
