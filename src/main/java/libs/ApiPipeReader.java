package libs;

/**
 * The reader of a call/transact named pipe (flag 0x200): each reply comes with the transaction
 * that sent the request. jcifs picks that transport from the pipe's own type.
 */
public final class ApiPipeReader extends SmbPipeReader {
    public ApiPipeReader(RemoteUrl pipe) {
        super(pipe, pipe.flags, null);
    }
}
