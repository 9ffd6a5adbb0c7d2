package libs;

import java.io.IOException;

/**
 * Kind 0: an OpenSSH public key line, "type base64-blob [comment]", as in authorized_keys and
 * .pub files.
 */
public final class OpenSshKey implements KeyFormat {
    public final byte kind;
    public final String type;
    public final byte[] blob;
    public final String comment;

    /** The text is one such line: a type with no blank in it, a blank, then Base64. */
    public static boolean matches(byte[] text) {
        String s = new String(text, java.nio.charset.StandardCharsets.UTF_8).trim();
        return s.matches("(?s)[a-z][a-z0-9@.\\-]* [A-Za-z0-9+/]+=*( .*)?");
    }

    public OpenSshKey(byte kind, byte[] text) throws IOException {
        this.kind = kind;
        String[] parts = new String(text, "UTF-8").trim().split(" ", 3);
        if (parts.length < 2) {
            throw new IOException("Invalid OpenSSH public key");
        }
        this.type = parts[0];
        this.blob = ThreadUtils.decode(0, parts[1]);
        this.comment = parts.length > 2 ? parts[2] : null;
    }

    @Override
    public Entry getResponse() throws IOException {
        try {
            return new SshPublicKey(this.blob);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid OpenSSH public key", e);
        }
    }
}
