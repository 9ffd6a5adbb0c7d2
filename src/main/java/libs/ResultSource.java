/*
 * Single-method source of an EcDomainSpec.
 */
package libs;

public interface ResultSource {
    EcDomainSpec fetch();
}
