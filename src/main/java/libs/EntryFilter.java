/*
 * Single-method test deciding whether an archive entry is accepted.
 */
package libs;

public interface EntryFilter {
    boolean accepts(ArchiveEntry archiveEntry);
}
