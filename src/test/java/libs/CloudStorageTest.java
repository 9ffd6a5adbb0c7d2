package libs;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cloud storage items and requests. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	/** An item of kind 4 or 5 read from its JSON gives its size as the size and its date as the modified time. */
	@Test
	public void listedItemKeepsSizeAndDate() throws Exception {
		CloudFileItem item = new CloudFileItem(new JSONObject("{\"id\":\"7\",\"name\":\"a.txt\",\"size\":4096,\"modified\":\"2013-06-12 17:37:41\"}"), false, (byte) 4);
		assertEquals(4096L, item.getSize());
		assertEquals(1371058661000L, item.getModified());
		item = new CloudFileItem(new JSONObject("{\"id\":\"7\",\"name\":\"a.txt\",\"size\":4096,\"modified\":\"2013-06-12T17:37:41.000Z\"}"), false, (byte) 5);
		assertEquals(4096L, item.getSize());
		assertEquals(1371058661000L, item.getModified());
	}

	/** A signature parameter that sorts first is left out of the signed parameters, leaving the signature as without it. */
	@Test
	public void leadingSignatureParameterIsLeftOut() throws Exception {
		OAuthSigner signer = new OAuthSigner();
		signer.consumerSecret = "consumer";
		signer.tokenSecret = "token";
		UrlSource request = new UrlSource((byte) 3, "https://api.example.com/1/files");
		String plain = signer.buildSignature(request, new RequestParams().add("oauth_token", "t1", true));
		assertEquals(plain, signer.buildSignature(request, new RequestParams().add("oauth_signature", "old", true).add("oauth_token", "t1", true)));
	}
}
