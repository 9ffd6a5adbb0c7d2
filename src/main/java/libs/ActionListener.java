package libs;

/**
 * Told about entries as DeferredAction's copy and walk steps reach them: a copied entry once it
 * is in place, any other entry with the walk's cancel token and the listener's index.
 */
public interface ActionListener {
    void onEntryAdded(FileEntry7 entry);

    void handleEntry(FileEntry7 entry, ArchiveJob token, int index);
}
