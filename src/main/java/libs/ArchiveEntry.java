package libs;

public class ArchiveEntry {
}
