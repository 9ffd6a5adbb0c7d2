package libs;

/**
 * Tells whether an SSH (SFTP) server answers on a host's port: it must send an "SSH-" version line.
 */
public final class SftpProbe {
    private SftpProbe() {
    }

    /** {name, url} of an answering server, the name left empty; null when nothing answers. */
    public static String[] probe(int port, String host) {
        String line = FtpProbe.readFirstLine(host, port);
        if (line == null || !line.startsWith("SSH-")) {
            return null;
        }
        return new String[] {"", "sftp://" + host + ":" + port};
    }
}
