package libs;

/**
 * The SMB2 FileAllInformation record (class 18) a query-info request reads back. Like the other query-info records (NoOpSink, NullSink), it keeps no fields.
 */
public final class FlushSink implements Sink2 {
}
