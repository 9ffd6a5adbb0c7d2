package libs;

/**
 * Receives what a file search walks: each file found (onSelect) and each folder entered
 * (openFolder).
 */
public interface FileActionListener {
    void onSelect(FileEntry7 file);

    void openFolder(FileEntry7 file);
}
