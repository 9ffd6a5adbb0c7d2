/*
 * Holds one NullableValue in a final field set at construction.
 */
package libs;

public final class SourceHolder {
    public final NullableValue source;

    public SourceHolder(NullableValue nullableValue) {
        this.source = nullableValue;
    }
}
