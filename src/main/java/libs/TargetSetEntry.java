/*
 * Wraps a URL in a Wrapper2 tagged with byte 0x06 and prints it with targetSetBoundary always
 * false.
 */
package libs;

public final class TargetSetEntry {
    public final Wrapper2 target;


    public TargetSetEntry(String url) {
        this.target = new Wrapper2((byte) 0x06, url);
    }

    @Override
    public final String toString() {
        return "TargetSetEntry[" + target + ",targetSetBoundary=" + false + "]";
    }
}
