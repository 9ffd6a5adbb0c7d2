/*
 * An exception that only passes its message to the parent constructor.
 */
package libs;

public final class TypedStringHolder extends CodedIOException {
    public TypedStringHolder(java.lang.String paramString) {
        super(paramString);
    }
}
