package libs;

/** Entry with method "NOTIFY" and target "*". */
public final class NotifyDefaults extends HttpMessage {

    /**
     * Runs after super(), so these values replace whatever the base constructor set.
     */
    public NotifyDefaults() {
        super();
        method = "NOTIFY";
        uri = "*";
    }
}
