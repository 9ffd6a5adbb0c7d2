package libs;

import java.io.IOException;

/**
 * An SSH2 public key file (RFC 4716): between the BEGIN and END lines, "Tag: value" header lines
 * (a line ending in a backslash goes on) and then the Base64 of the key blob.
 */
public final class Ssh2PublicKey implements KeyFormat {
    public final byte[] blob;
    public String comment;

    public Ssh2PublicKey(byte[] text) throws IOException {
        String[] lines = new String(text, "UTF-8").split("\r?\n|\r");
        StringBuilder base64 = new StringBuilder();
        boolean inside = false;
        boolean continued = false;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("---- BEGIN SSH2 PUBLIC KEY ----")) {
                inside = true;
            } else if (line.startsWith("---- END SSH2 PUBLIC KEY ----")) {
                break;
            } else if (inside) {
                if (continued || line.indexOf(':') > 0) {
                    if (line.toLowerCase(java.util.Locale.ROOT).startsWith("comment:")) {
                        this.comment = line.substring(8).trim();
                    }
                    continued = line.endsWith("\\");
                } else {
                    base64.append(line);
                }
            }
        }
        this.blob = ThreadUtils.decode(0, base64.toString());
    }

    @Override
    public Entry getResponse() throws IOException {
        try {
            return new SshPublicKey(this.blob);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid SSH2 public key", e);
        }
    }
}
