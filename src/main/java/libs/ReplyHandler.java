package libs;

/** Receives the entries of a document search walk: each match, each folder done, a picked image. */
public interface ReplyHandler {
    void openMatchingDocument(FileEntry7 entry);

    void openDocument(FileEntry7 folder);

    void showImageDialog(FileEntry7 entry);
}
