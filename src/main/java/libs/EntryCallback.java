package libs;

/**
 * Told of each archive entry once its digest is in the new manifest.
 */
public interface EntryCallback {
    void onEntry(ZipEntry entry);
}
