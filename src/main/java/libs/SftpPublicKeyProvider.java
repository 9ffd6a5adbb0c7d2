package libs;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The SFTP server's public-key check: a key is authorized for the user name of the login when it
 * is the public key saved with that user's account (ServerManager.allowedIps: an OpenSSH key
 * line in mimeType).
 */
public final class SftpPublicKeyProvider implements PublicKeyProvider {
    @Override
    public boolean matches(SshPublicKey key, Predicate3 connection) throws java.io.IOException {
        java.util.ArrayList accounts = SftpServerWidget.settings.allowedIps;
        java.lang.String username = ((AuthenticationProtocol) ((EventDispatcher2) connection).connection.activeService).username;
        if (accounts == null) {
            return false;
        }
        for (java.lang.Object item : accounts) {
            FileEntry3 account = (FileEntry3) item;
            byte[] saved = account.mimeType.getBytes(StandardCharsets.UTF_8);
            if (account.name.equals(username) && OpenSshKey.matches(saved) && Arrays.equals(new OpenSshKey((byte) 0, saved).blob, key.blob)) {
                return true;
            }
        }
        return false;
    }
}
