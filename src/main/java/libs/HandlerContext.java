package libs;

/** The SFTP request context a handler answers through: a status reply to a request id. */
public interface HandlerContext {
    void reply(int requestId, int statusCode, java.lang.String message);
}
