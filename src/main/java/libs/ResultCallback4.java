/*
 * Single-method callback handed a RequestContext, so it can be a lambda target.
 */
package libs;

public interface ResultCallback4 {
    void accept(RequestContext requestContext);
}
