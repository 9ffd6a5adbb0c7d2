package libs;

/**
 * A step that the engine runs for a job once an item has been handled. Kind 28 ends a move that
 * fell back to copying: the source is deleted once its copy stands.
 */
public final class JobAction {
    public final ArchiveJob job;
    public final byte kind;

    public JobAction(ArchiveJob job, byte kind) {
        this.job = job;
        this.kind = kind;
    }

    /** Runs the step for source, now handled into target (null when it was skipped). */
    public void run(FileEntry7 source, FileEntry7 target) throws Exception {
        if (this.kind == 28 && target != null && !this.job.isCancelled()) {
            source.getFileSystem().delete(source, 0, null, false);
        }
    }
}
