package libs;

/**
 * SMB2 create options, with their wire values.
 */
public enum CreateOption implements FlagValue {
    FILE_DIRECTORY_FILE(0x1),
    FILE_NON_DIRECTORY_FILE(0x40),
    FILE_OPEN_REPARSE_POINT(0x200000);

    public final long value;

    CreateOption(long value) {
        this.value = value;
    }

    @Override
    public final long getValue() {
        return this.value;
    }
}
