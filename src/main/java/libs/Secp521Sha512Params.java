/*
 * EcdhKeyExchange fixed to the secp521r1 curve, with SHA-512 as its hash.
 */
package libs;

public class Secp521Sha512Params extends EcdhKeyExchange
{
    public Secp521Sha512Params()
    {
        super("secp521r1", "SHA-512");
    }
}
