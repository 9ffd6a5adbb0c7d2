package libs;

/** diffie-hellman-group1-sha1: the 1024-bit Oakley group 2 with SHA-1. */
public class DhGroup1Sha1 extends DhGroupExchange {
    public DhGroup1Sha1() {
        super("SHA-1", DiffieHellmanGroups.PRIME_1024);
    }
}
