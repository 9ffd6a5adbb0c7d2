package libs;

/**
 * The credentials an SMB session logs in with: user name, password and domain (null for none).
 * An empty user name is an anonymous login.
 */
public final class CipherSpec {
    public final String username;
    public final char[] password;
    public final String domain;

    public CipherSpec(String username, char[] password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }
}
