package libs;

/**
 * The SFTP packet types (draft-ietf-secsh-filexfer) with their wire codes. VALUES maps a code
 * byte, read unsigned, to its type; codes no type has give UNKNOWN.
 */
public enum SftpCommand {
    UNKNOWN(0),
    INIT(1),
    VERSION(2),
    OPEN(3),
    CLOSE(4),
    READ(5),
    WRITE(6),
    LSTAT(7),
    FSTAT(8),
    SETSTAT(9),
    FSETSTAT(10),
    OPENDIR(11),
    READDIR(12),
    REMOVE(13),
    MKDIR(14),
    RMDIR(15),
    REALPATH(16),
    STAT(17),
    RENAME(18),
    READLINK(19),
    SYMLINK(20),
    STATUS(101),
    HANDLE(102),
    DATA(103),
    NAME(104),
    ATTRS(105),
    EXTENDED(200),
    EXTENDED_REPLY(201);

    public static final SftpCommand[] VALUES = new SftpCommand[256];

    static {
        java.util.Arrays.fill(VALUES, UNKNOWN);
        for (SftpCommand command : values()) {
            VALUES[command.code & 0xff] = command;
        }
    }

    public final byte code;

    SftpCommand(int code) {
        this.code = (byte) code;
    }
}
