package libs;

/**
 * Base of AbstractEngineBase; the first commit names it only there and uses no member of it.
 */
public class EngineBase {
}
