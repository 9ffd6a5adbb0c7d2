package libs;

/**
 * Hears the authentication of an SshClient: logs the banner text the server sends before login.
 */
public final class AuthCallback {
	public void onBanner(String banner) {
		if (!StringUtils2.isEmpty(banner)) {
			AppLogger.infoTagged("SFTPExplorer", "Banner: " + banner);
		}
	}
}
