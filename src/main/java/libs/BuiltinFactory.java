package libs;

import com.hierynomus.sshj.signature.SignatureEdDSA;
import com.hierynomus.sshj.transport.cipher.ChachaPolyCiphers;
import com.hierynomus.sshj.transport.kex.ExtInfoClientFactory;
import com.hierynomus.sshj.userauth.keyprovider.OpenSSHKeyV1KeyFile;

import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.signature.SignatureDSA;
import net.schmizz.sshj.signature.SignatureECDSA;
import net.schmizz.sshj.signature.SignatureRSA;
import net.schmizz.sshj.transport.compression.NoneCompression;
import net.schmizz.sshj.transport.digest.SHA1;
import net.schmizz.sshj.transport.digest.SHA256;
import net.schmizz.sshj.transport.digest.SHA384;
import net.schmizz.sshj.transport.digest.SHA512;
import net.schmizz.sshj.transport.kex.Curve25519SHA256;
import net.schmizz.sshj.transport.kex.DHGexSHA1;
import net.schmizz.sshj.transport.kex.DHGexSHA256;
import net.schmizz.sshj.transport.kex.ECDHNistP;
import net.schmizz.sshj.transport.random.JCERandom;
import net.schmizz.sshj.userauth.keyprovider.OpenSSHKeyFile;
import net.schmizz.sshj.userauth.keyprovider.PKCS8KeyFile;
import net.schmizz.sshj.userauth.keyprovider.PuTTYKeyFile;

/**
 * One named SSH algorithm factory of SshConfig, by kind; the algorithm itself is sshj's
 * (com.hierynomus:sshj), which SshClient runs the connection with. Kinds: 0 chacha20-poly1305
 * cipher; key exchange 1 curve25519-sha256, 2 its libssh name, 3 dh-gex-sha1, 4 dh-gex-sha256,
 * 6/7/8 ecdh nistp256/384/521, 9 ext-info-c; 10 random; 11 no compression; key files 12 PKCS#8,
 * 13 OpenSSH v1, 14 OpenSSH, 15 PuTTY; digests 16 SHA-1, 17 SHA-256, 18 SHA-384, 19 SHA-512;
 * signatures 20 DSA, 21/22/23 ECDSA 256/384/521, 24 Ed25519, 25 RSA certificate, 26 rsa-sha2-256,
 * 27 rsa-sha2-512, 28 ssh-rsa.
 */
public class BuiltinFactory implements MediaSource, SecureRandomTag {
	/** The sshj factory that makes the algorithm. */
	public final Factory.Named<?> delegate;

	public BuiltinFactory(byte kind) {
		this(of(kind));
	}

	protected BuiltinFactory(Factory.Named<?> delegate) {
		this.delegate = delegate;
	}

	private static Factory.Named<?> of(byte kind) {
		switch (kind) {
		case 0: return ChachaPolyCiphers.CHACHA_POLY_OPENSSH();
		case 1: return new Curve25519SHA256.Factory();
		case 2: return new Curve25519SHA256.FactoryLibSsh();
		case 3: return new DHGexSHA1.Factory();
		case 4: return new DHGexSHA256.Factory();
		case 6: return new ECDHNistP.Factory256();
		case 7: return new ECDHNistP.Factory384();
		case 8: return new ECDHNistP.Factory521();
		case 9: return new ExtInfoClientFactory();
		case 10: return named("default", new JCERandom.Factory());
		case 11: return new NoneCompression.Factory();
		case 12: return new PKCS8KeyFile.Factory();
		case 13: return new OpenSSHKeyV1KeyFile.Factory();
		case 14: return new OpenSSHKeyFile.Factory();
		case 15: return new PuTTYKeyFile.Factory();
		case 16: return new SHA1.Factory();
		case 17: return new SHA256.Factory();
		case 18: return new SHA384.Factory();
		case 19: return new SHA512.Factory();
		case 20: return new SignatureDSA.Factory();
		case 21: return new SignatureECDSA.Factory256();
		case 22: return new SignatureECDSA.Factory384();
		case 23: return new SignatureECDSA.Factory521();
		case 24: return new SignatureEdDSA.Factory();
		case 25: return new SignatureRSA.FactoryCERT();
		case 26: return new SignatureRSA.FactoryRSASHA256();
		case 27: return new SignatureRSA.FactoryRSASHA512();
		case 28: return new SignatureRSA.FactorySSHRSA();
		default: throw new IllegalArgumentException("Unknown SSH factory " + kind);
		}
	}

	private static <T> Factory.Named<T> named(final String name, final Factory<T> factory) {
		return new Factory.Named<T>() {
			@Override
			public T create() {
				return factory.create();
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	@Override
	public Object create() {
		return delegate.create();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public String toString() {
		return getName();
	}
}
