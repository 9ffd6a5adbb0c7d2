/*
 * Replies 501 to an empty argument; otherwise replies 331 and stores the argument as the session
 * user.
 */
package libs;

public final class PasswordCommand extends FtpCommand2 {

	@Override
	public final void sendFeatures(ControlChannel netWriter) {
		final String pass = this.getArgument();
		if (StringUtils2.isEmpty(pass)) {
			this.sendReply(501, "");
			return;
		}
		this.sendReply(331, "send the password");
		this.session.user = pass;
	}
}
