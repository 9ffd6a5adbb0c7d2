/*
 * Final NamedValue subtype that only forwards its long and string to the parent constructor.
 */
package libs;

public final class NamedTimestamp extends NamedValue {
    public NamedTimestamp(long messageBegin, java.lang.String mediaType) {
        super(messageBegin, mediaType);
    }
}
