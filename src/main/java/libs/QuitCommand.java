package libs;

/**
 * QUIT: says goodbye and closes the control connection, which ends the session loop.
 */
public final class QuitCommand extends FtpCommand2 {
	@Override
	public final void sendFeatures(ControlChannel channel) {
		sendReply(221, "Goodbye");
		releaseSession();
		session.connection.closeConnection();
	}
}
