/*
 * SchemeAuthenticator that adds followUp, which returns a Request for a route given the previous
 * request.
 */
package libs;

public interface Transformer extends SchemeAuthenticator {
    Request followUp(Route route, Request request);
}
