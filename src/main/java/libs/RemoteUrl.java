package libs;

import java.net.MalformedURLException;

public final class RemoteUrl extends Request3 {
    public final int flags;
    public RemoteUrlInfo info;
    public RemoteUrlState state;

    public RemoteUrl(final java.lang.String str, final NetTarget networkInterface) throws MalformedURLException {
        super(str, networkInterface);
        // Every instance gets the same flags constant and type 16.
        flags = 27198979;
        type = 16;
    }
}
