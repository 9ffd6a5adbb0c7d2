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
    App pbeMd2Des = new App(PKCS_5 + ".1");
    App pbeMd2Rc2 = new App(PKCS_5 + ".4");
    App pbeMd5Des = new App(PKCS_5 + ".3");
    App pbeMd5Rc2 = new App(PKCS_5 + ".6");
    App pbeSha1Des = new App(PKCS_5 + ".10");
    App pbeSha1Rc2 = new App(PKCS_5 + ".11");
    App schemeOneFirstId = pbeMd2Des;
    App schemeOneSecondId = pbeMd2Rc2;
    App schemeOneThirdId = pbeMd5Des;
    App schemeOneFourthId = pbeMd5Rc2;
    App schemeOneFifthId = pbeSha1Des;
    App schemeOneSixthId = pbeSha1Rc2;
    App Map = pbeMd5Des;
    App pbeSha1DesOid = pbeSha1Des;
    App Context = pbeSha1Rc2;
    /** PBKDF2 and PBES2. */
    App PROVIDER = new App(PKCS_5 + ".12");
    App schemeTwoId = new App(PKCS_5 + ".13");

    // Ciphers.
    App desCbc = new App("1.3.14.3.2.7");
    App desEde3Cbc = new App(ENCRYPTION_ALGORITHM + ".7");
    App schemeTwo192Id = desEde3Cbc;

    // PKCS #12 schemes.
    App pbeSha128Rc4 = new App(PKCS_12_PBE + ".1");
    App pbeSha40Rc4 = new App(PKCS_12_PBE + ".2");
    App pbeSha3KeyDes3 = new App(PKCS_12_PBE + ".3");
    App pbeSha2KeyDes3 = new App(PKCS_12_PBE + ".4");
    App pbeSha128Rc2 = new App(PKCS_12_PBE + ".5");
    App pbeSha40Rc2 = new App(PKCS_12_PBE + ".6");
    App pbe128FirstId = pbeSha128Rc4;
    App pbe40FirstId = pbeSha40Rc4;
    App pbe192Id = pbeSha3KeyDes3;
    App pbe128SecondId = pbeSha2KeyDes3;
    App pbe128ThirdId = pbeSha128Rc2;
    App pbe40SecondId = pbeSha40Rc2;
    App RC4_SPEC = pbeSha128Rc4;
    App DIGEST = pbeSha2KeyDes3;
    App pbeWithShaAnd128BitRc2Cbc = pbeSha128Rc2;

    // Digests and MACs.
    App md2 = new App(DIGEST_ALGORITHM + ".2");
    App MD5_ID = new App(DIGEST_ALGORITHM + ".5");
    App hmacSha224 = new App(DIGEST_ALGORITHM + ".8");

    // RSAES-OAEP defaults: MGF1 and the empty label source.
    App ID_MGF1 = new App(PKCS_1 + ".8");
    App secondaryAlgorithm = ID_MGF1;
    App tertiaryAlgorithm = new App(PKCS_1 + ".9");
}
