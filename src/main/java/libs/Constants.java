package libs;

/**
 * Object identifiers of PKCS #1, #5 and #12 (password-based encryption schemes and their
 * ciphers, digests and MGF1), under the names their users give them.
 */
public interface Constants {
    String PKCS_1 = "1.2.840.113549.1.1";
    String PKCS_5 = "1.2.840.113549.1.5";
    String PKCS_12_PBE = "1.2.840.113549.1.12.1";
    String DIGEST_ALGORITHM = "1.2.840.113549.2";
    String ENCRYPTION_ALGORITHM = "1.2.840.113549.3";

    // PKCS #5 v1.5 (PBES1) schemes.
    Asn1ObjectIdentifier pbeMd2Des = new Asn1ObjectIdentifier(PKCS_5 + ".1");
    Asn1ObjectIdentifier pbeMd2Rc2 = new Asn1ObjectIdentifier(PKCS_5 + ".4");
    Asn1ObjectIdentifier pbeMd5Des = new Asn1ObjectIdentifier(PKCS_5 + ".3");
    Asn1ObjectIdentifier pbeMd5Rc2 = new Asn1ObjectIdentifier(PKCS_5 + ".6");
    Asn1ObjectIdentifier pbeSha1Des = new Asn1ObjectIdentifier(PKCS_5 + ".10");
    Asn1ObjectIdentifier pbeSha1Rc2 = new Asn1ObjectIdentifier(PKCS_5 + ".11");
    Asn1ObjectIdentifier schemeOneFirstId = pbeMd2Des;
    Asn1ObjectIdentifier schemeOneSecondId = pbeMd2Rc2;
    Asn1ObjectIdentifier schemeOneThirdId = pbeMd5Des;
    Asn1ObjectIdentifier schemeOneFourthId = pbeMd5Rc2;
    Asn1ObjectIdentifier schemeOneFifthId = pbeSha1Des;
    Asn1ObjectIdentifier schemeOneSixthId = pbeSha1Rc2;
    Asn1ObjectIdentifier Map = pbeMd5Des;
    Asn1ObjectIdentifier pbeSha1DesOid = pbeSha1Des;
    Asn1ObjectIdentifier Context = pbeSha1Rc2;
    /** PBKDF2 and PBES2. */
    Asn1ObjectIdentifier PROVIDER = new Asn1ObjectIdentifier(PKCS_5 + ".12");
    Asn1ObjectIdentifier schemeTwoId = new Asn1ObjectIdentifier(PKCS_5 + ".13");

    // Ciphers.
    Asn1ObjectIdentifier desCbc = new Asn1ObjectIdentifier("1.3.14.3.2.7");
    Asn1ObjectIdentifier desEde3Cbc = new Asn1ObjectIdentifier(ENCRYPTION_ALGORITHM + ".7");
    Asn1ObjectIdentifier schemeTwo192Id = desEde3Cbc;

    // PKCS #12 schemes.
    Asn1ObjectIdentifier pbeSha128Rc4 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".1");
    Asn1ObjectIdentifier pbeSha40Rc4 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".2");
    Asn1ObjectIdentifier pbeSha3KeyDes3 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".3");
    Asn1ObjectIdentifier pbeSha2KeyDes3 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".4");
    Asn1ObjectIdentifier pbeSha128Rc2 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".5");
    Asn1ObjectIdentifier pbeSha40Rc2 = new Asn1ObjectIdentifier(PKCS_12_PBE + ".6");
    Asn1ObjectIdentifier pbe128FirstId = pbeSha128Rc4;
    Asn1ObjectIdentifier pbe40FirstId = pbeSha40Rc4;
    Asn1ObjectIdentifier pbe192Id = pbeSha3KeyDes3;
    Asn1ObjectIdentifier pbe128SecondId = pbeSha2KeyDes3;
    Asn1ObjectIdentifier pbe128ThirdId = pbeSha128Rc2;
    Asn1ObjectIdentifier pbe40SecondId = pbeSha40Rc2;
    Asn1ObjectIdentifier RC4_SPEC = pbeSha128Rc4;
    Asn1ObjectIdentifier DIGEST = pbeSha2KeyDes3;
    Asn1ObjectIdentifier pbeWithShaAnd128BitRc2Cbc = pbeSha128Rc2;

    // Digests and MACs.
    Asn1ObjectIdentifier md2 = new Asn1ObjectIdentifier(DIGEST_ALGORITHM + ".2");
    Asn1ObjectIdentifier MD5_ID = new Asn1ObjectIdentifier(DIGEST_ALGORITHM + ".5");
    Asn1ObjectIdentifier hmacSha224 = new Asn1ObjectIdentifier(DIGEST_ALGORITHM + ".8");

    // RSAES-OAEP defaults: MGF1 and the empty label source.
    Asn1ObjectIdentifier ID_MGF1 = new Asn1ObjectIdentifier(PKCS_1 + ".8");
    Asn1ObjectIdentifier secondaryAlgorithm = ID_MGF1;
    Asn1ObjectIdentifier tertiaryAlgorithm = new Asn1ObjectIdentifier(PKCS_1 + ".9");
}
