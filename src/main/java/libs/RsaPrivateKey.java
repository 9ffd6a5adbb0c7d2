/*
 * RSA private key as an ASN.1 structure of nine integers: version, modulus, public and private
 * exponents, both primes, both prime exponents and the CRT coefficient, with an optional trailing
 * sequence of further prime information. Keys are read from an encoded sequence in that fixed
 * order and written back in the same order by toPrimitive, so the two must stay in step.
 */
package libs;

import java.math.BigInteger;
import java.util.Enumeration;

public final class RsaPrivateKey extends Asn1Object {
    public Param otherPrimeInfos = null;
    public final BigInteger version;
    public final BigInteger modulus;
    public final BigInteger publicExponent;
    public final BigInteger privateExponent;
    public final BigInteger primeP;
    public final BigInteger primeQ;
    public final BigInteger primeExponentP;
    public final BigInteger primeExponentQ;
    public final BigInteger crtCoefficient;

    /**
     * Returns an existing key as is, parses any other non-null object as a sequence and returns
     * null for null.
     */
    public static RsaPrivateKey getInstance(java.lang.Object object) {
        if (object instanceof RsaPrivateKey) {
            return (RsaPrivateKey) object;
        }
        if (object != null) {
            return new RsaPrivateKey(Param.fromObject(object));
        }
        return null;
    }

    @Override
    public final Theme toPrimitive() {
        Init aSN1EncodableVector = new Init((byte) 0);
        aSN1EncodableVector.addCore(new Asn1Integer(this.version));
        aSN1EncodableVector.addCore(new Asn1Integer(this.modulus));
        aSN1EncodableVector.addCore(new Asn1Integer(this.publicExponent));
        aSN1EncodableVector.addCore(new Asn1Integer(this.privateExponent));
        aSN1EncodableVector.addCore(new Asn1Integer(this.primeP));
        aSN1EncodableVector.addCore(new Asn1Integer(this.primeQ));
        aSN1EncodableVector.addCore(new Asn1Integer(this.primeExponentP));
        aSN1EncodableVector.addCore(new Asn1Integer(this.primeExponentQ));
        aSN1EncodableVector.addCore(new Asn1Integer(this.crtCoefficient));
        // The extra sequence is written only when one was read, so a two-prime key encodes exactly
        // nine integers.
        if (this.otherPrimeInfos != null) {
            aSN1EncodableVector.addCore(this.otherPrimeInfos);
        }
        return new GroupNode(aSN1EncodableVector);
    }

    public RsaPrivateKey(Param aSN1Sequence) {
        Enumeration objects = aSN1Sequence.getObjects();
        // Elements are consumed strictly in order, each cast to an integer, so any other element
        // type there throws ClassCastException.
        BigInteger bigInteger = ((Asn1Integer) objects.nextElement()).getValue();
        // Only versions 0 and 1 are accepted; anything else is rejected with an exception.
        if (bigInteger.intValue() != 0 && bigInteger.intValue() != 1) {
            ErrorThrower.throwIllegalArgumentMessage("wrong version for RSA private key");
            throw null;
        }
        this.version = bigInteger;
        this.modulus = ((Asn1Integer) objects.nextElement()).getValue();
        this.publicExponent = ((Asn1Integer) objects.nextElement()).getValue();
        this.privateExponent = ((Asn1Integer) objects.nextElement()).getValue();
        this.primeP = ((Asn1Integer) objects.nextElement()).getValue();
        this.primeQ = ((Asn1Integer) objects.nextElement()).getValue();
        this.primeExponentP = ((Asn1Integer) objects.nextElement()).getValue();
        this.primeExponentQ = ((Asn1Integer) objects.nextElement()).getValue();
        this.crtCoefficient = ((Asn1Integer) objects.nextElement()).getValue();
        // Any element after the ninth is taken as the extra prime sequence.
        if (objects.hasMoreElements()) {
            this.otherPrimeInfos = (Param) objects.nextElement();
        }
    }

    public RsaPrivateKey(BigInteger bigInteger, BigInteger bigInteger2, BigInteger bigInteger3, BigInteger bigInteger4, BigInteger bigInteger5, BigInteger bigInteger6, BigInteger bigInteger7, BigInteger bigInteger8) {
        // Keys built from values get version 0 and no extra prime sequence.
        this.version = BigInteger.valueOf(0);
        this.modulus = bigInteger;
        this.publicExponent = bigInteger2;
        this.privateExponent = bigInteger3;
        this.primeP = bigInteger4;
        this.primeQ = bigInteger5;
        this.primeExponentP = bigInteger6;
        this.primeExponentQ = bigInteger7;
        this.crtCoefficient = bigInteger8;
    }
}
