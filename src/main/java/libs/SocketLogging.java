package libs;

import java.util.logging.Logger;

/** The logger for socket events, such as closing a socket whose timeout fired. */
public final class SocketLogging {
    public static final Logger logger = Logger.getLogger("libs.SocketLogging");

    private SocketLogging() {
    }
}
