package libs;

/**
 * Triple DES (DESede) block engine: encrypt-decrypt-encrypt with three DES keys, or with keys 1,
 * 2, 1 when given 16 key bytes. Decryption runs the schedules in reverse.
 */
public class DefaultCipher implements StreamCipher {
	public int[] workingKey1;
	public int[] workingKey2;
	public int[] workingKey3;
	public boolean forEncryption;

	@Override
	public void init(boolean forEncryption, Marker3 params) {
		if (!(params instanceof AesKey)) {
			throw new IllegalArgumentException("invalid parameter passed to DESede init - " + (params == null ? "null" : params.getClass().getName()));
		}
		byte[] key = ((AesKey) params).key;
		if (key.length != 24 && key.length != 16) {
			throw new IllegalArgumentException("key size must be 16 or 24 bytes.");
		}
		this.forEncryption = forEncryption;
		byte[] k1 = new byte[8];
		byte[] k2 = new byte[8];
		byte[] k3 = new byte[8];
		System.arraycopy(key, 0, k1, 0, 8);
		System.arraycopy(key, 8, k2, 0, 8);
		System.arraycopy(key, key.length == 24 ? 16 : 0, k3, 0, 8);
		workingKey1 = TaggedWrapper.generateKeySchedule(forEncryption, k1);
		workingKey2 = TaggedWrapper.generateKeySchedule(!forEncryption, k2);
		workingKey3 = TaggedWrapper.generateKeySchedule(forEncryption, k3);
	}

	@Override
	public String getAlgorithmName() {
		return "DESede";
	}

	@Override
	public int getBlockSize() {
		return 8;
	}

	@Override
	public int processBlock(int inOff, int outOff, byte[] in, byte[] out) {
		if (workingKey1 == null) {
			throw new IllegalStateException("DESede engine not initialised");
		}
		if (inOff + 8 > in.length) {
			throw new IllegalArgumentException("input buffer too short");
		}
		if (outOff + 8 > out.length) {
			throw new IllegalArgumentException("output buffer too short");
		}
		byte[] temp = new byte[8];
		if (forEncryption) {
			TaggedWrapper.desEncryptBlock(workingKey1, in, inOff, temp, 0);
			TaggedWrapper.desEncryptBlock(workingKey2, temp, 0, temp, 0);
			TaggedWrapper.desEncryptBlock(workingKey3, temp, 0, out, outOff);
		} else {
			TaggedWrapper.desEncryptBlock(workingKey3, in, inOff, temp, 0);
			TaggedWrapper.desEncryptBlock(workingKey2, temp, 0, temp, 0);
			TaggedWrapper.desEncryptBlock(workingKey1, temp, 0, out, outOff);
		}
		return 8;
	}

	@Override
	public void reset() {
	}
}
