package libs;

/** The SMB2 commands; each one's ordinal is its 16-bit wire value. */
public enum Command implements FlagValue {
    SMB2_NEGOTIATE,
    SMB2_SESSION_SETUP,
    SMB2_LOGOFF,
    SMB2_TREE_CONNECT,
    SMB2_TREE_DISCONNECT,
    SMB2_CREATE,
    SMB2_CLOSE,
    SMB2_FLUSH,
    SMB2_READ,
    SMB2_WRITE,
    SMB2_LOCK,
    SMB2_IOCTL,
    SMB2_CANCEL,
    SMB2_ECHO,
    SMB2_QUERY_DIRECTORY,
    SMB2_CHANGE_NOTIFY,
    SMB2_QUERY_INFO,
    SMB2_SET_INFO,
    SMB2_OPLOCK_BREAK;

    public final int value = ordinal();

    @Override
    public final long getValue() {
        return this.value;
    }

    /** The command of a wire value, or null for a value no command has. */
    public static Command fromValue(int value) {
        Command[] commands = values();
        return value >= 0 && value < commands.length ? commands[value] : null;
    }
}
