package libs;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Creates the folder or empty file at path on the given file system, for the documents provider,
 * and leaves the new entry (or null) in result. Run under a time limit.
 */
public final class CreateDocumentTask implements VarargsPredicate {
    public final boolean directory;
    public final AtomicReference result;
    public final AbstractFileSystem fileSystem;
    public final String path;

    public CreateDocumentTask(boolean directory, AtomicReference result, AbstractFileSystem fileSystem, String path) {
        this.directory = directory;
        this.result = result;
        this.fileSystem = fileSystem;
        this.path = path;
    }

    @Override
    public final boolean test(Object... args) {
        this.result.set(this.directory ? this.fileSystem.createDirectory(this.path) : this.fileSystem.createFile(this.path));
        return false;
    }
}
