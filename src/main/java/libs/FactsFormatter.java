package libs;

/**
 * The MLST/MLSD facts of an entry (RFC 3659), those the session asked for through OPTS MLST:
 * "Size=..;Modify=..;Type=..;Perm=..;".
 */
public final class FactsFormatter {

    public static StringBuilder buildFacts(FtpSession session, FileEntry7 entry) {
        StringBuilder sb = new StringBuilder();
        for (String fact : session.mlstFacts) {
            switch (fact.toLowerCase()) {
                case "size":
                    if (!entry.isDirectory) {
                        sb.append("Size=").append(entry.size()).append(';');
                    }
                    break;
                case "modify":
                    sb.append("Modify=").append(FormatUtils.formatTime(entry.modified)).append(';');
                    break;
                case "type":
                    sb.append("Type=").append(entry.isDirectory ? "dir" : "file").append(';');
                    break;
                case "perm":
                    // Listing and reading always; changing only where the file can be written.
                    String perm = entry.isDirectory ? "el" : "r";
                    if (entry.canWrite) {
                        perm += entry.isDirectory ? "cmfpd" : "wfd";
                    }
                    sb.append("Perm=").append(perm).append(';');
                    break;
                default:
                    break;
            }
        }
        return sb;
    }
}
