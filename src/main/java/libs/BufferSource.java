package libs;

/**
 * The SMB2 FileBasicInformation record (class 4), read back and set as all "leave unchanged" values. Like the other query-info records (NoOpSink, NullSink), it keeps no fields.
 */
public final class BufferSource implements Sink2 {
}
