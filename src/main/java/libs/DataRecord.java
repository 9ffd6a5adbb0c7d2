package libs;

/**
 * The SMB2 FileEaInformation record (class 7) a query-info request reads back. Like the other query-info records (NoOpSink, NullSink), it keeps no fields.
 */
public final class DataRecord implements Sink2 {
}
