/*
 * DSA private key holding the secret x and the domain values p, q and g. It can be built from a
 * key spec, another DSAPrivateKey, a PKCS#8 PrivateKeyInfo or a DsaPrivateParams. getEncoded
 * writes it back as PKCS#8, with an algorithm identifier that carries p, q and g. Equality and
 * hashing use x together with p, q and g, so the key matches any DSAPrivateKey with the same
 * values. The CoreRegistry methods pass attribute storage to an inner CoreStore.
 */
package libs;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.util.Enumeration;

public class DsaPrivateKeyImpl
        implements DSAPrivateKey, CoreRegistry {

    public final BigInteger x;
    /**
     * Transient, like store, so default Java serialization writes only x.
     */
    public final transient DSAParams params;
    public final transient CoreStore store = new CoreStore();

    public DsaPrivateKeyImpl(DSAPrivateKeySpec spec) {
        this.x = spec.getX();
        this.params = new DSAParameterSpec(spec.getP(), spec.getQ(), spec.getG());
    }

    public DsaPrivateKeyImpl(DSAPrivateKey key) {
        this.x = key.getX();
        this.params = key.getParams();
    }

    /**
     * Domain values come from the algorithm identifier's parameters; the key body must decode to
     * an Asn1Integer, or the cast throws ClassCastException.
     */
    public DsaPrivateKeyImpl(PrivateKeyInfo info) throws java.io.IOException {
        DsaParameters params = DsaParameters.parse(info.algorithm.parameters);
        this.x = ((Asn1Integer) info.getPrivateKey()).getValue();
        this.params = new DSAParameterSpec(params.p.getValue(), params.q.getValue(), params.g.getValue());
    }

    public DsaPrivateKeyImpl(DsaPrivateParams keyParams) {
        this.x = keyParams.x;
        // The domain must be a DsaDomain; its p, q and g are read directly.
        this.params = new DSAParameterSpec(((DsaDomain) keyParams.domain).p, ((DsaDomain) keyParams.domain).q, ((DsaDomain) keyParams.domain).g);
    }

    @Override
    public Asn1Encodable getCore(Asn1ObjectIdentifier oid) {
        return this.store.getCore(oid);
    }

    @Override
    public void setCore(Asn1ObjectIdentifier oid, Asn1Encodable core) {
        this.store.setCore(oid, core);
    }

    @Override
    public Enumeration keys() {
        // Enumerates identifiers in the store's keyOrder, the same store that getCore and setCore
        // use.
        return this.store.keyOrder.elements();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DSAPrivateKey)) {
            return false;
        }
        DSAPrivateKey dSAPrivateKey = (DSAPrivateKey) o;
        // Accepts any DSAPrivateKey implementation, not only this class, and compares x, g, p and
        // q one by one.
        return this.x.equals(dSAPrivateKey.getX()) && this.params.getG().equals(dSAPrivateKey.getParams().getG()) && this.params.getP().equals(dSAPrivateKey.getParams().getP()) && this.params.getQ().equals(dSAPrivateKey.getParams().getQ());
    }

    @Override
    public String getAlgorithm() {
        return "DSA";
    }

    @Override
    public byte[] getEncoded() {
        Asn1ObjectIdentifier oid = NumberConstants.dsa;
        Init vector = new Init((byte) 0);
        // Written in the order p, q, g; the PrivateKeyInfo constructor reads them back through
        // DsaParameters.
        vector.addCore(new Asn1Integer(this.params.getP()));
        vector.addCore(new Asn1Integer(this.params.getQ()));
        vector.addCore(new Asn1Integer(this.params.getG()));
        AlgorithmId2 algorithmId2 = new AlgorithmId2(oid, new GroupNode(vector));
        return DerEncoder2.encodeRequest(algorithmId2, new Asn1Integer(this.x));
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public DSAParams getParams() {
        return this.params;
    }

    @Override
    public BigInteger getX() {
        return this.x;
    }

    @Override
    public int hashCode() {
        // XOR of the same four values that equals compares, so equal keys get equal hashes.
        return this.x.hashCode() ^ this.params.getG().hashCode() ^ this.params.getP().hashCode() ^ this.params.getQ().hashCode();
    }
}
