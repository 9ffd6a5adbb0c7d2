package libs;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OpenPGP public key packets as the key ring reads them. */
@RunWith(RobolectricTestRunner.class)
public class PgpKeyPacketTest {
	/** A version 4 ECDH key on Curve25519, a curve with no domain parameters here, still gives its key holder. */
	@Test
	public void ecdhKeyOnUnlistedCurveIsRead() {
		byte[] body = new byte[6 + 11 + 2 + 33 + 4];
		int at = 0;
		for (int b : new int[] {4, 0x5f, 0, 0, 0, 18, 10, 0x2b, 6, 1, 4, 1, 0x97, 0x55, 1, 5, 1, 1, 7, 0x40}) {
			body[at++] = (byte) b;
		}
		at += 32;
		for (int b : new int[] {3, 1, 8, 7}) {
			body[at++] = (byte) b;
		}
		PubKeyPacket packet = new PubKeyPacket(new ObjectStream(new ByteArrayInputStream(body)));
		assertEquals(packet, new TaggedHolder(packet, null).state);
	}
}
