package libs;

/**
 * Told when loading something for a viewer failed (the gallery's parent screen).
 */
public interface ErrorReporter {
    void onLoadFailed(String name, Throwable e);
}
