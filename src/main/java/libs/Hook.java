package libs;

/** Told of each file a job copied, with the file it came from; MultiCallback's form has it scanned. */
public interface Hook {
    void accept(FileEntry7 source, FileEntry7 copy);
}
