/*
 * Configures the group exchange with SHA-512 and DiffieHellmanGroups.PRIME_4096.
 */
package libs;

public class Sha512Digest extends DhGroupExchange {
    public Sha512Digest() {
        super("SHA-512", DiffieHellmanGroups.PRIME_4096);
    }
}
