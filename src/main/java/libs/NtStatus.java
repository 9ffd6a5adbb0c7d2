package libs;

/**
 * The NT status codes the SMB2 client and server use. The top two bits of a code are its severity:
 * 0 success, 1 information, 2 warning, 3 error.
 */
public enum NtStatus implements FlagValue {
    STATUS_SUCCESS(0x00000000L),
    STATUS_PENDING(0x00000103L),
    STATUS_NOTIFY_ENUM_DIR(0x0000010CL),
    STATUS_BUFFER_OVERFLOW(0x80000005L),
    STATUS_NO_MORE_FILES(0x80000006L),
    STATUS_NOT_IMPLEMENTED(0xC0000002L),
    STATUS_INVALID_HANDLE(0xC0000008L),
    STATUS_INVALID_PARAMETER(0xC000000DL),
    STATUS_NO_SUCH_FILE(0xC000000FL),
    STATUS_MORE_PROCESSING_REQUIRED(0xC0000016L),
    STATUS_ACCESS_DENIED(0xC0000022L),
    STATUS_BUFFER_TOO_SMALL(0xC0000023L),
    STATUS_OBJECT_NAME_NOT_FOUND(0xC0000034L),
    STATUS_OBJECT_NAME_COLLISION(0xC0000035L),
    STATUS_DELETE_PENDING(0xC0000056L),
    STATUS_LOGON_FAILURE(0xC000006DL),
    STATUS_BAD_NETWORK_NAME(0xC00000CCL),
    STATUS_REQUEST_NOT_ACCEPTED(0xC00000D0L),
    STATUS_DIRECTORY_NOT_EMPTY(0xC0000101L),
    STATUS_NOT_A_DIRECTORY(0xC0000103L),
    STATUS_FILE_CLOSED(0xC0000128L),
    STATUS_USER_SESSION_DELETED(0xC0000203L),
    STATUS_NOT_A_REPARSE_POINT(0xC0000275L),
    STATUS_UNKNOWN(0xFFFFFFFFL);

    public final long value;

    NtStatus(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }

    /** The status of a code; STATUS_UNKNOWN for a code not listed here. */
    public static NtStatus fromValue(long value) {
        for (NtStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return STATUS_UNKNOWN;
    }

    /** Severity success: the request was carried out. */
    public static boolean isSuccess(long value) {
        return (value >>> 30 & 3) == 0;
    }

    /** Any severity but success: information, warning or error. */
    public static boolean isFailure(long value) {
        return !isSuccess(value);
    }
}
