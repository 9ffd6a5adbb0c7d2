package libs;

import com.hierynomus.sshj.transport.cipher.BlockCiphers;

/** A block cipher: block (IV) bytes, key bits, SSH name, JCA algorithm and mode. */
public final class BlockCipherSpec extends BuiltinFactory {
	public BlockCipherSpec(int blockSize, int keyBits, String name, String algorithm, String mode) {
		super(new BlockCiphers.Factory(blockSize, keyBits, name, algorithm, mode));
	}
}
