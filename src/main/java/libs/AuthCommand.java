package libs;

import java.util.Locale;

/**
 * AUTH TLS (or SSL): switches the control connection to TLS when the server has a certificate.
 */
public final class AuthCommand extends FtpCommand2 {
	@Override
	public final void sendFeatures(ControlChannel channel) {
		java.lang.String mechanism = getArgument().toUpperCase(Locale.ROOT);
		if (!mechanism.equals("TLS") && !mechanism.equals("TLS-C") && !mechanism.equals("SSL")) {
			sendReply(504, "Unsupported mechanism " + mechanism);
			return;
		}
		if (!session.connection.hasSslContext()) {
			sendReply(534, "TLS not available");
			return;
		}
		sendReply(234, "AUTH " + mechanism + " OK");
		try {
			session.connection.startTls();
		} catch (Throwable e) {
			AbstractBase.logError("AUTH > " + StringUtils.toLogString(e));
			session.connection.closeConnection();
		}
	}
}
