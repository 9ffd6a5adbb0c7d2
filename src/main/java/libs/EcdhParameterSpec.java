/*
 * Empty AlgorithmParameterSpec marker that carries no parameter values at all.
 */
package libs;

import java.security.spec.AlgorithmParameterSpec;

public final class EcdhParameterSpec implements AlgorithmParameterSpec {
}
