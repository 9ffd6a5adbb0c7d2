package libs;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The hash functions that the hash dialog offers give the published values. */
public class DigestsTest {
	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	@Test
	public void ripeMd256OverOneAndSeveralBlocks() {
		RipeMd256Digest digest = new RipeMd256Digest();
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		digest.update(abc, 0, abc.length);
		byte[] out = new byte[32];
		digest.doFinal(0, out);
		assertEquals("afbd6e228b9d8cbbcef5ca2d03e6dba10ac0bc7dcbe4680e1e42d2e975459b65", hex(out));

		byte[] message = new byte[1000];
		for (int i = 0; i < message.length; i++) {
			message[i] = (byte) (i * 7);
		}
		digest.update(message, 0, message.length);
		digest.doFinal(0, out);
		assertEquals("9b94479b1505526f051e39c34415591f5e74652f033e85d8eb9426649f2cde1f", hex(out));
	}

	@Test
	public void crc64OfTheCheckString() {
		Crc64Digest digest = new Crc64Digest();
		digest.update("123456789".getBytes(StandardCharsets.US_ASCII));
		assertEquals("995dc9bbdf1939fa", hex(digest.digest()));
	}

	@Test
	public void quickXorIsTwentyBytesAndHashesEachInputAfresh() {
		ChecksumDigest digest = new ChecksumDigest();
		byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
		assertEquals(20, digest.engineGetDigestLength());
		for (int i = 0; i < 2; i++) {
			digest.engineUpdate(abc, 0, abc.length);
			assertEquals("6110c31800000000000000000300000000000000", hex(digest.engineDigest()));
		}
	}

	@Test
	public void crc64KeepsAllEightBytes() {
		Crc64Digest digest = new Crc64Digest();
		assertEquals("0049bf193c16eadf", hex(digest.digest("268".getBytes(StandardCharsets.US_ASCII))));
		assertEquals("ffed14878a790eeb", hex(digest.digest("2413".getBytes(StandardCharsets.US_ASCII))));
	}
}
