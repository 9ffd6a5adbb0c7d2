package libs;

/** The decoder of one SMB2 directory information class, with the class number a query names. */
public interface FileInfoClass extends RecordDecoder {
    int getValue();
}
