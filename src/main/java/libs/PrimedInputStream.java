/*
 * Stores the reader like its superclass, then calls read once, discarding the result.
 */
package libs;

public final class PrimedInputStream extends ContextWrapper2 {
    public PrimedInputStream(ObjectStream reader) {
        super(reader);
        reader.read();
    }
}
