package libs;

/**
 * Marks an exception that carries a DCE/RPC fault status (CertException's FAULT_CODES).
 */
public interface FaultCode {
}
