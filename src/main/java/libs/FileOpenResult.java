/*
 * Four file-open outcomes with codes 0 to 3, exposed as long through FlagValue.
 */
package libs;

public enum FileOpenResult implements FlagValue {
    FILE_SUPERSEDED(0),
    FILE_OPENED(1),
    FILE_CREATED(2),
    FILE_OVERWRITTEN(3);

    public final int value;

    FileOpenResult(final long value) {
        // Narrows the long argument to int, which the four codes fit.
        this.value = (int) value;
    }

    @Override
    public final long getValue() {
        return (long) value;
    }
}
