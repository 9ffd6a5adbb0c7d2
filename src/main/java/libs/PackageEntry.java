package libs;

/**
 * The app remembered for opening one kind of file: its package and activity class. flagged
 * marks a choice stored with the ":1" suffix.
 */
public final class PackageEntry {
    public String packageName;
    public String className;
    public boolean flagged;
}
