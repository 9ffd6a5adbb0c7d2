package libs;

import com.fenbemex.activities.BrowseActivity;

/**
 * One cloud login in progress: the browse screen that asked for it, the key (the storage's URI,
 * under which EncryptionChecker finds its file system and the tokens are kept) and the account
 * secret typed in the key dialog, if any. BrowseActivity names it SsdpMessage.
 */
public final class LoginContext {
	public final BrowseActivity activity;
	public final String key;
	public final String account;

	public LoginContext(BrowseActivity activity, String key, String account) {
		this.activity = activity;
		this.key = key;
		this.account = account;
	}
}
