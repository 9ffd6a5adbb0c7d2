package libs;

/** The SMB2 FileModeInformation record (class 16): the open's mode flags. */
public final class EmptyMessage implements Sink2 {
    public final long mode;

    public EmptyMessage(long mode) {
        this.mode = mode;
    }
}
