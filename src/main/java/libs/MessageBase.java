package libs;

/**
 * Base of AbstractSmbMessage; the first commit names it only there and uses no member of it.
 */
public abstract class MessageBase {
}
