package libs;

/**
 * FEAT: answers with the feature list that FtpCommand2.sendFeatures sends.
 */
public final class FeatCommand extends FtpCommand2 {
}
