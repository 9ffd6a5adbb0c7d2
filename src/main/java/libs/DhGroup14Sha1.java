package libs;

/** diffie-hellman-group14-sha1: the 2048-bit MODP group with SHA-1. */
public class DhGroup14Sha1 extends DhGroupExchange {
    public DhGroup14Sha1() {
        super("SHA-1", DiffieHellmanGroups.PRIME_2048);
    }
}
