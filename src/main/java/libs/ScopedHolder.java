/*
 * An AbstractBase that keeps the RecycleHelper given to it.
 */
package libs;

public final class ScopedHolder extends AbstractBase {

    public final RecycleHelper source;

    public ScopedHolder(RecycleHelper helper) {
        super();
        source = helper;
    }
}
