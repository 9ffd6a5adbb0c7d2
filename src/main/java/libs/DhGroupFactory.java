package libs;

import com.hierynomus.sshj.transport.kex.DHGroups;

import java.math.BigInteger;

import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.transport.digest.Digest;

/** A Diffie-Hellman key exchange over a fixed group: name, prime, generator and hash. */
public final class DhGroupFactory extends BuiltinFactory {
	public DhGroupFactory(String name, BigInteger prime, BigInteger generator, BuiltinFactory hash) {
		super(new DHGroups.Factory(name, prime, generator, (Factory.Named<Digest>) hash.delegate));
	}
}
