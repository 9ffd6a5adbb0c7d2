package libs;

/**
 * The SMB2 FileNetworkOpenInformation record (class 34) a query-info request reads back. Like the other query-info records (NoOpSink, NullSink), it keeps no fields.
 */
public final class ReplyMessage implements Sink2 {
}
