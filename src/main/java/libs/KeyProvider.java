package libs;

/**
 * Hands out the object that stands behind a wrapper.
 */
public interface KeyProvider {
    java.lang.Object getSelf();
}
