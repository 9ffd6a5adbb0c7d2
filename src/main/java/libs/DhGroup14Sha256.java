package libs;

/** diffie-hellman-group14-sha256: the 2048-bit MODP group with SHA-256. */
public class DhGroup14Sha256 extends DhGroupExchange {
    public DhGroup14Sha256() {
        super("SHA-256", DiffieHellmanGroups.PRIME_2048);
    }
}
