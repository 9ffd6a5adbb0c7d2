package libs;

/**
 * The SMB2 FileAlignmentInformation record (class 17) a query-info request reads back. Like the other query-info records (NoOpSink, NullSink), it keeps no fields.
 */
public final class CloseSink implements Sink2 {
}
