/*
 * Pairs an Issuer with the X509AlgorithmId found for a Signature's algorithm name, keeping both in
 * public final fields.
 */
package libs;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.Signer;

public final class AlgorithmSigner extends Signer
{
    public final Issuer key;
    public final X509AlgorithmId algorithm;

    public AlgorithmSigner(Signature signature, Issuer issuer)
    {
        key = issuer;
        try
        {
            X509AlgorithmId algorithmId = X509AlgorithmId.forName(signature.getAlgorithm());
            algorithm = algorithmId;
            return;
        }
        catch (NoSuchAlgorithmException exception)
        {
            // If no id matches the name, the checked lookup exception becomes an unchecked one, so
            // construction fails instead of finishing.
            throw new RuntimeException("internal error! " + exception.getMessage());
        }
    }
}
