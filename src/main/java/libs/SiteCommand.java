package libs;

/**
 * SITE: the server has no site-specific commands, which RFC 959 answers with 202.
 */
public final class SiteCommand extends FtpCommand2 {

    @Override
    public final void sendFeatures(ControlChannel channel) {
        sendReply(202, "SITE " + getArgument() + " not implemented");
    }
}
