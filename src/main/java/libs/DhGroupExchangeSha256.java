package libs;

/** diffie-hellman-group-exchange-sha256: a group of the client's requested size with SHA-256. */
public class DhGroupExchangeSha256 extends DhGroupExchange {
    public DhGroupExchangeSha256() {
        super("SHA-256", null);
    }
}
