/*
 * Holds an AuthMethodRegistry as its delegate and tags itself with Marker14.
 */
package libs;

public final class ActionCallbackWrapper implements Marker14 {

    public final AuthMethodRegistry delegate;

    public ActionCallbackWrapper(AuthMethodRegistry delegate) {
        this.delegate = delegate;
    }
}
