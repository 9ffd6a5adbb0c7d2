package libs;

/** diffie-hellman-group18-sha512: the 8192-bit MODP group with SHA-512. */
public class DhGroup18Sha512 extends DhGroupExchange {
    public DhGroup18Sha512() {
        super("SHA-512", DiffieHellmanGroups.PRIME_8192);
    }
}
