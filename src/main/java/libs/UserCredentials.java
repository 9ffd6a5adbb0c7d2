package libs;

/**
 * An account of the SMB server: its user name and password, and the folder its share opens.
 * A guest account logs in without its password being checked.
 */
public final class UserCredentials {
    private final String userName;
    private final String password;
    private final String rootPath;

    public UserCredentials(String userName, String password, String rootPath) {
        this.userName = userName == null ? "" : userName;
        this.password = password == null ? "" : password;
        this.rootPath = rootPath;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getRootPath() {
        return this.rootPath;
    }

    /** The empty user name and "guest" with no password are guest accounts. */
    public boolean isGuest() {
        return this.userName.isEmpty() || "guest".equalsIgnoreCase(this.userName) && this.password.isEmpty();
    }
}
