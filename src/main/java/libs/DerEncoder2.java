/*
 * Static helpers that produce DER encodings of key and signature structures. Each returns null
 * instead of throwing when encoding fails.
 */
package libs;

public class DerEncoder2 {

        /**
         * auth is converted with toPrimitive and wrapped with the algorithm in a PrivateKeyInfo.
         */
        public static byte[] encodeRequest(AlgorithmId2 algorithmId, Asn1Encodable auth) {
            try {
                return new PrivateKeyInfo(algorithmId, auth.toPrimitive()).getEncoded("DER");
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * algorithmId and auth are wrapped in a PairSequence and encoded through toDer.
         */
        public static byte[] encodeSigned(AlgorithmId2 algorithmId, Asn1Object auth) {
            try {
                return toDer(new PairSequence(algorithmId, auth));
            } catch (Exception ex) {
                return null;
            }
        }

        public static byte[] toDer(PairSequence sequence) {
            try {
                return sequence.getEncoded("DER");
            } catch (Exception ex) {
                return null;
            }
        }
}
