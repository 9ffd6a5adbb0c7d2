package libs;

/**
 * Cast receiver request that carries only its request id.
 */
public final class GetStatusRequest extends AbstractEntry {
}
