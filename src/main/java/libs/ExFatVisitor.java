package libs;

/**
 * The callbacks of an exFAT folder read as Init takes them: each file entry set found
 * (registerTab) and the read's progress. The folder reader in use (DirectoryReader.accept) calls
 * FsVolume's found* members; InlineCallback does registerTab's job there.
 */
public interface ExFatVisitor {
    void registerTab(DirectoryEntry2 info);

    void onProgress(DirectoryReader reader, long transferId, long processedBytes, long totalBytes);
}
