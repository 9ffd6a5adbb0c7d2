/*
 * Represents an ElGamal private key as a DHPrivateKey holding the private value x and a prime and
 * generator pair. Constructors take a JCA key or spec, a PKCS#8 structure, a DsaPublicKey or
 * another instance. getEncoded writes the PKCS#8 DER form back out. A separate attribute store
 * backs getCore, setCore and keys.
 */
package libs;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

public final class ElGamalPrivateKey implements DHPrivateKey, CoreRegistry, ElGamalKey {

    public final BigInteger privateValue;
    /**
     * Holds the prime and the generator; getParams wraps them in a new DHParameterSpec on every
     * call.
     */
    public final transient IntegerPairSpec params;
    public final transient CoreStore attributes = new CoreStore();

    public ElGamalPrivateKey(DHPrivateKey dHPrivateKey) {
        this.privateValue = dHPrivateKey.getX();
        this.params = new IntegerPairSpec(dHPrivateKey.getParams().getP(), dHPrivateKey.getParams().getG());
    }

    public ElGamalPrivateKey(DHPrivateKeySpec dHPrivateKeySpec) {
        this.privateValue = dHPrivateKeySpec.getX();
        this.params = new IntegerPairSpec(dHPrivateKeySpec.getP(), dHPrivateKeySpec.getG());
    }

    public ElGamalPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        ElGamalParameter pair = ElGamalParameter.getInstance(privateKeyInfo.algorithm.parameters);
        // The private value is decoded as an ASN.1 INTEGER, and the two algorithm parameters
        // become the prime and the generator, in that order.
        this.privateValue = Asn1Integer.getInstance(privateKeyInfo.getPrivateKey()).getValue();
        this.params = new IntegerPairSpec(pair.first.getValue(), pair.second.getValue());
    }

    public ElGamalPrivateKey(DsaPublicKey zh) {
        this.privateValue = zh.value;
        // The nested key's yValue becomes the prime and its xValue the generator.
        this.params = new IntegerPairSpec(zh.key.yValue, zh.key.xValue);
    }

    public ElGamalPrivateKey(ElGamalPrivateKey elGamalPrivateKey) {
        this.privateValue = elGamalPrivateKey.privateValue;
        // The params object is shared with the source key, while the attribute store starts empty.
        this.params = elGamalPrivateKey.params;
    }

    @Override
    public final IntegerPairSpec getSpec() {
        return this.params;
    }

    @Override
    public final Asn1Encodable getCore(Asn1ObjectIdentifier key) {
        return this.attributes.getCore(key);
    }

    @Override
    public final void setCore(Asn1ObjectIdentifier key, Asn1Encodable value) {
        this.attributes.setCore(key, value);
    }

    @Override
    public final Enumeration keys() {
        return this.attributes.keys();
    }

    public final boolean equals(java.lang.Object obj) {
        if (obj instanceof DHPrivateKey) {
            DHPrivateKey key = (DHPrivateKey) obj;
            // Any DHPrivateKey compares equal when x, g, p and L all match. This key's L is always
            // 0, since getParams uses the two-argument DHParameterSpec constructor.
            return this.privateValue.equals(key.getX()) && getParams().getG().equals(key.getParams().getG()) && getParams().getP().equals(key.getParams().getP()) && getParams().getL() == key.getParams().getL();
        } else {
            return false;
        }
    }

    public final java.lang.String getAlgorithm() {
        return "ElGamal";
    }

    public final byte[] getEncoded() {
        try {
            // An encoding failure yields null instead of an exception.
            return new PrivateKeyInfo(new AlgorithmId2(OiwOids.elGamalAlgorithm, new ElGamalParameter(this.params.prime, this.params.subgroup)), new Asn1Integer(this.privateValue)).getEncoded("DER");
        } catch (IOException unused) {
            return null;
        }
    }

    public final java.lang.String getFormat() {
        return "PKCS#8";
    }

    public final DHParameterSpec getParams() {
        return new DHParameterSpec(this.params.prime, this.params.subgroup);
    }

    public final BigInteger getX() {
        return this.privateValue;
    }

    public final int hashCode() {
        // Combines the same fields as equals, so keys that compare equal hash alike.
        return (getParams().getG().hashCode() ^ this.privateValue.hashCode()) ^ getParams().getP().hashCode() ^ getParams().getL();
    }
}
