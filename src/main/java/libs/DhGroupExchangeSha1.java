package libs;

/** diffie-hellman-group-exchange-sha1: a group of the client's requested size with SHA-1. */
public class DhGroupExchangeSha1 extends DhGroupExchange {
    public DhGroupExchangeSha1() {
        super("SHA-1", null);
    }
}
