package libs;

/**
 * The writer of a call/transact named pipe (flag 0x200): each write is a TransactNamedPipe
 * request. jcifs picks that transport from the pipe's own type.
 */
public final class ApiPipeWriter extends SmbPipeWriter {
    public ApiPipeWriter(RemoteUrl pipe) {
        super(pipe, 0L, pipe.flags, null);
    }
}
