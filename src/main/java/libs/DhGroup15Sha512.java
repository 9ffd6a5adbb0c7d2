package libs;

/** diffie-hellman-group15-sha512: the 3072-bit MODP group with SHA-512. */
public class DhGroup15Sha512 extends DhGroupExchange {
    public DhGroup15Sha512() {
        super("SHA-512", DiffieHellmanGroups.PRIME_3072);
    }
}
