package libs;

import com.hierynomus.sshj.key.KeyAlgorithms;

import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.signature.Signature;

/** A host key algorithm: its name, the signature it checks with and the key type it takes. */
public final class SignatureFactory extends BuiltinFactory {
	public SignatureFactory(String name, BuiltinFactory signature, VerifyContext keyType) {
		super(new KeyAlgorithms.Factory(name, (Factory.Named<Signature>) signature.delegate,
				KeyType.fromString(keyType.name)));
	}
}
