/*
 * Configures a NetFileSystem whose engine is an OAuthClientConfig, filling in defaults for an
 * empty client id, secret or redirect URI. It allows copy and rename only when the flag passed is
 * false, offers MD5, SHA-1 and SHA-256 hashes, reports auth-code and symlink support, and adds
 * OAuth keys to the parent's default settings.
 */
package libs;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;

public final class GoogleOAuthConfig extends NetFileSystem {

	public GoogleOAuthConfig(int connectionTimeout, long networkTimeout, java.lang.String address, java.lang.String username, java.lang.String password, java.lang.String clientId, java.lang.String clientSecret, java.lang.String redirectUri, Charset charset, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption, boolean fifthOption) {
		// An empty client id, secret or redirect URI falls back to the placeholder client id, an
		// empty secret and the app-scheme redirect respectively; the other arguments pass through
		// unchanged.
		this.engine = new OAuthClientConfig(connectionTimeout, networkTimeout, address, !StringUtils2.isEmpty(clientId) ? clientId : "YOUR_CLIENT_ID.apps.googleusercontent.com", !StringUtils2.isEmpty(clientSecret) ? clientSecret : "", !StringUtils2.isEmpty(redirectUri) ? redirectUri : "com.fenbemex:/oauth2redirect", username, password, charset, firstOption, secondOption, thirdOption, fourthOption, fifthOption);
	}

	@Override
	public final boolean canCopy(boolean aBoolean) {
		return !aBoolean;
	}

	@Override
	public final boolean canRename(boolean aBoolean) {
		return !aBoolean;
	}

	@Override
	public final LinkedHashMap getDefaults() {
		// Adds or overwrites four keys on the parent's map; full_access defaults to no and the
		// rest to empty strings.
		LinkedHashMap hashMap = super.getDefaults();
		hashMap.put("client_id", "");
		hashMap.put("redirect_uri", "");
		hashMap.put("external_login", "");
		hashMap.put("full_access", "no");
		return hashMap;
	}

	@Override
	public final java.lang.String[] getHashAlgorithms() {
		return new java.lang.String[]{"MD5", "SHA-1", "SHA-256"};
	}

	@Override
	public final boolean supportsAuthCode() {
		return true;
	}

	@Override
	public final boolean supportsSymlinks() {
		return true;
	}
}
