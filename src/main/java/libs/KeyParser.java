package libs;

/**
 * Reads the public key blob a client offers for the named algorithm.
 */
public final class KeyParser {
    public static SshPublicKey parse(String algorithm, byte[] blob) throws UnreadableKeyException {
        SshPublicKey key;
        try {
            key = new SshPublicKey(blob);
        } catch (IllegalArgumentException e) {
            throw new UnreadableKeyException(e.getMessage());
        }
        // A certificate or signature algorithm such as rsa-sha2-256 still names an ssh-rsa blob.
        if (!key.algorithm.equals(algorithm) && !(algorithm.startsWith("rsa-sha2-") && key.algorithm.equals("ssh-rsa"))) {
            throw new UnreadableKeyException("Key type " + key.algorithm + " does not match " + algorithm);
        }
        return key;
    }
}
