package libs;

/**
 * One event subscription: token is the subscription id (SID) without its "uuid:" prefix, counter
 * the event key (SEQ) of the next notification, and host, port and path where notifications are
 * delivered.
 */
public final class Subscription {
    public String token = "";
    public long counter;
    public String host = "";
    public int port;
    public String path = "";

    public final void setSid(String sid) {
        this.token = sid == null ? "" : sid;
    }

    public final String getSid() {
        return token;
    }
}
