package libs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.SecretKey;

/**
 * A client's session on the SMB server, from its first SESSION_SETUP: the NTLM challenge sent,
 * the account that logged in, the keys derived for signing and encryption, and the shares it
 * connected, by tree id.
 */
public final class Session {
    private final long id;
    private final AtomicLong treeIds = new AtomicLong(1L);
    private final Map<Long, TimedName> trees = new ConcurrentHashMap<>();
    private volatile NtStatus status;
    private volatile Dialect dialect;
    private volatile UserCredentials user;
    private volatile byte[] serverChallenge;
    private volatile SecretKey sessionKey;
    private volatile SecretKey signingKey;
    private volatile SecretKey encryptionKey;
    private volatile SecretKey decryptionKey;
    private volatile boolean signingRequired;
    private volatile boolean encryptionEnabled;
    private volatile boolean leasingEnabled;

    public Session(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public NtStatus getStatus() {
        return this.status;
    }

    public void setStatus(NtStatus status) {
        this.status = status;
    }

    /** Logged in: the last SESSION_SETUP succeeded for an account. */
    public boolean isAuthenticated() {
        return this.status == NtStatus.STATUS_SUCCESS && this.user != null;
    }

    public Dialect getDialect() {
        return this.dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    public UserCredentials getUser() {
        return this.user;
    }

    public void setUser(UserCredentials user) {
        this.user = user;
    }

    public byte[] getServerChallenge() {
        return this.serverChallenge;
    }

    public void setServerChallenge(byte[] serverChallenge) {
        this.serverChallenge = serverChallenge;
    }

    public SecretKey getSessionKey() {
        return this.sessionKey;
    }

    public void setSessionKey(SecretKey sessionKey) {
        this.sessionKey = sessionKey;
    }

    public SecretKey getSigningKey() {
        return this.signingKey;
    }

    public void setSigningKey(SecretKey signingKey) {
        this.signingKey = signingKey;
    }

    public SecretKey getEncryptionKey() {
        return this.encryptionKey;
    }

    public void setEncryptionKey(SecretKey encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public SecretKey getDecryptionKey() {
        return this.decryptionKey;
    }

    public void setDecryptionKey(SecretKey decryptionKey) {
        this.decryptionKey = decryptionKey;
    }

    public void setSigningRequired(boolean signingRequired) {
        this.signingRequired = signingRequired;
    }

    /** Responses are signed when the server requires signing and a guest is not logged in. */
    public boolean shouldSign() {
        return this.signingRequired && this.user != null && !this.user.isGuest();
    }

    public boolean isEncryptionEnabled() {
        return this.encryptionEnabled;
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    public boolean isLeasingEnabled() {
        return this.leasingEnabled;
    }

    public void setLeasingEnabled(boolean leasingEnabled) {
        this.leasingEnabled = leasingEnabled;
    }

    public long nextTreeId() {
        return this.treeIds.getAndIncrement();
    }

    /** Records a connected share; its timestamp is the tree id. */
    public void addTree(TimedName tree) {
        this.trees.put(tree.timestamp, tree);
    }

    /** The share connected under treeId, or null. */
    public TimedName getTree(long treeId) {
        return this.trees.get(treeId);
    }
}
