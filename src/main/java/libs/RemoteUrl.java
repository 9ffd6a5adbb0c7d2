package libs;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbNamedPipe;

public final class RemoteUrl extends SmbNamedPipe {
    public final int flags;
    public SmbPipeReader info;
    public SmbPipeWriter state;

    public RemoteUrl(final java.lang.String str, final NtlmPasswordAuthentication networkInterface) throws MalformedURLException, UnknownHostException {
        super(str, 27198979, networkInterface);
        // Every instance gets the same flags constant and type 16 (SmbNamedPipe.TYPE_NAMED_PIPE,
        // which the SmbNamedPipe constructor sets).
        flags = 27198979;
    }
}
