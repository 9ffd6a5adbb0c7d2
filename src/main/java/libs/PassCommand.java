package libs;

/**
 * PASS: keeps the password and checks the login given by USER.
 */
public final class PassCommand extends FtpCommand2 {
	@Override
	public final void sendFeatures(ControlChannel channel) {
		if (StringUtils2.isEmpty(session.user)) {
			sendReply(503, "Login with USER first");
			return;
		}
		session.password = getArgument();
		if (session.connection.checkLogin(session)) {
			session.loggedIn = true;
			sendReply(230, "Logged in");
		} else {
			sendReply(530, "Login incorrect");
		}
	}
}
