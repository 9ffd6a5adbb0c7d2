package libs;

import java.io.IOException;

/**
 * Stand-in for the OBEX connection factory of the BlueCove stack (Connector.open on a "btgoep://"
 * URL), which no package registry serves for Android. There is no OBEX stack in this build, so
 * opening a connection fails as an unreachable device does.
 */
public final class ObexConnector {
    private ObexConnector() {
    }

    /** Fails with an IOException (undeclared, as the callers handle it as any failure). */
    public static Object open(String url) {
        throw ObexConnector.<RuntimeException>sneakyThrow(new IOException("No OBEX stack to open " + url));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
