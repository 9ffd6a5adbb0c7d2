package libs;

/**
 * Continues an SMB operation with the path a ProviderSource resolved.
 */
public interface Responder {
    java.lang.Object complete(SessionKey2 path);
}
