package libs;

/** diffie-hellman-group17-sha512: the 6144-bit MODP group with SHA-512. */
public class DhGroup17Sha512 extends DhGroupExchange {
    public DhGroup17Sha512() {
        super("SHA-512", DiffieHellmanGroups.PRIME_6144);
    }
}
