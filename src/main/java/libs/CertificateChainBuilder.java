/*
 * Builds a certificate path for a peer from the list it presented. It starts at the first
 * certificate and repeatedly looks for the signer of the newest link. The trusted IssuerFinder is
 * asked first, then the remaining presented certificates, with each candidate checked by DN match
 * and signature verification. The walk ends on a self-signed trusted certificate whose signature
 * verifies. It also ends when no further signer exists after a trusted one was reached. Otherwise,
 * or after nine links, it throws SSLPeerUnverifiedException.
 */
package libs;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainBuilder extends DeviceInfo {


    /**
     * Source of trusted issuers; also the sole basis for equals and hashCode.
     */
    public final IssuerFinder rootIndex;

    public CertificateChainBuilder(final IssuerFinder rootIndex) {
        this.rootIndex = rootIndex;
    }


    @Override
    public boolean equals(Object obj) {
        return ((obj == this) || ((obj instanceof CertificateChainBuilder) && ((CertificateChainBuilder) obj).rootIndex.equals(rootIndex)));
    }

    @Override
    public List buildChain(final String hostname, final List certificates) throws SSLPeerUnverifiedException {


        final NodeList2 nodeList2 = new NodeList2(certificates);
        final List out = new ArrayList<>();

        // The first presented certificate is taken as the start of the chain and removed from the
        // candidates.
        final Object first = nodeList2.pollFirst();

        if (first != null) {

            out.add((Certificate) first);

        } else {
            // An empty certificate list is reported through the dispatcher instead of building
            // anything.
            Dispatcher.throwNoSuchElement();
            return null;
        }




        // Becomes true once a trusted certificate has been appended. From then on, running out of
        // presented signers returns the chain instead of failing.
        boolean reachedRoot = false;

        nextLink:
        for (int i = 0; i < 9; i++) {

            final X509Certificate lastCert = (X509Certificate) out.get(out.size() - 1);

            final X509Certificate trustedCert = rootIndex.findIssuer(lastCert);
            if (trustedCert == null) {

                // look for the signer among the remaining certificates
                int index = nodeList2.head;
                final int tail = nodeList2.tail;
                while (index != tail) {

                    final Object[] elements = nodeList2.elements;
                    final Object element = elements[index];

                    if (nodeList2.tail != tail || element == null) {
                        throw new ConcurrentModificationException();
                    }

                    // Advances around the circular buffer; the mask wraps index + 1 back to 0 only
                    // when elements.length is a power of two.
                    final int nextIndex = (elements.length - 1) & (index + 1);
                    final X509Certificate certificate = (X509Certificate) element;
                    // A DN match alone is not enough: the link is accepted only if the candidate's
                    // public key verifies the last certificate's signature. A failed verify moves
                    // on to the next candidate.
                    if (lastCert.getIssuerDN().equals(certificate.getSubjectDN())) {
                        boolean signed = true;
                        try {
                            lastCert.verify(certificate.getPublicKey());
                        } catch (GeneralSecurityException ex) {
                            signed = false;
                        }
                        if (signed) {
                            if (index < 0) {
                                ErrorThrower.throwIllegalStateEmpty();
                                return null;
                            }
                            nodeList2.isIndexValid(index);
                            out.add(certificate);
                            // Restarts the outer loop so the newly added certificate becomes
                            // lastCert for the next lookup.
                            continue nextLink;
                        }
                    }

                    index = nextIndex;
                }
                if (!reachedRoot) {
                    // Neither the trusted index nor the presented list yielded a signer, and no
                    // trusted certificate is in the chain yet.
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + lastCert);
                }

                return out;
            }
            // Skips adding the trusted certificate only when the chain is just the leaf and the
            // leaf itself is the trusted one, so it is not listed twice.
            if (out.size() > 1 || !lastCert.equals(trustedCert)) {
                out.add(trustedCert);
            }

            // A trusted certificate that is self-issued and verifies with its own key ends the
            // chain. If its self-signature fails, the loop continues looking for an issuer above
            // it.
            if (trustedCert.getIssuerDN().equals(trustedCert.getSubjectDN())) {

                try {
                    trustedCert.verify(trustedCert.getPublicKey());
                    return out;
                } catch (GeneralSecurityException ex) {
                }
            }
            reachedRoot = true;
        }

        // Reached after nine passes without ending on a self-signed trusted certificate.
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + out);
    }

    @Override
    public int hashCode() {
        return this.rootIndex.hashCode();
    }
}
