package libs;

/**
 * The SFTP server's password check: a user logs in with the name and password of one of the
 * accounts saved for the SFTP server (ServerManager.allowedIps: name, password in path).
 */
public final class SftpPasswordProvider extends BaseOption {
    public final SftpServerWidget server;

    public SftpPasswordProvider(SftpServerWidget server) {
        this.server = server;
    }

    @Override
    public boolean verifyPassword(java.lang.String username, java.lang.String password) {
        java.util.ArrayList accounts = SftpServerWidget.settings.allowedIps;
        if (accounts == null) {
            return false;
        }
        for (java.lang.Object item : accounts) {
            FileEntry3 account = (FileEntry3) item;
            if (account.name.equals(username) && account.path.equals(password)) {
                return true;
            }
        }
        return false;
    }
}
