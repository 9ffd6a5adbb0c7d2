package libs;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256 extends SequenceMac {

	public HmacSha256() {
		super("HmacSha256", 32); //$NON-NLS-1$
	}
	/**
	 * The argument p is not used; this form always passes 12 to SequenceMac.
	 */
	public HmacSha256(int p) {
		super("HmacSha256", 32,12); //$NON-NLS-1$
	}
	
	@Override
	public final void initKey(byte[] key) {
		
		try {
			// A provider registered for the algorithm is used when present; otherwise the default
			// lookup is used.
			mac = CryptoUtils.getProvider(algorithm)==null? Mac.getInstance(algorithm): Mac.getInstance(algorithm,CryptoUtils.getProvider(algorithm));
		
			// Only 16 key bytes are used when this system property is "true"
			boolean miscomputes=java.lang.System.getProperty("miscomputes.ssh2.hmac.keys", "false").equalsIgnoreCase("true");
			int maxlen =  miscomputes ? 16 : 32;
			byte[] key_array = new byte[maxlen];
			// The key must hold at least 16 or 32 bytes, depending on the property, or arraycopy
			// fails and surfaces as WrappedException; extra bytes are ignored.
			java.lang.System.arraycopy(key, 0, key_array, 0, maxlen);
			SecretKeySpec skey = new SecretKeySpec(key_array, algorithm);
			mac.init(skey);
			
		} catch (Throwable e) {
			throw sneakyThrow(new WrappedException(e.getMessage(), e));
		}
	

	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
