package libs;

/** The zip64 end of central directory locator: where the zip64 end record lies. */
public final class Zip64Locator {
    public int diskNumber;
    public long endRecordOffset;
    public int diskCount;
}
