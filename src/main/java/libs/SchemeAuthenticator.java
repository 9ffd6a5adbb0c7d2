package libs;

/**
 * Answers an authentication challenge (a 401 or 407 response) with a request that carries
 * credentials, or null to give up.
 */
public interface SchemeAuthenticator {
    Request authenticate(Route route, Response response);
}
