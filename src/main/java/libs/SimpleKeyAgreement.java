/*
 * Abstract key agreement base that adds only a no-argument constructor.
 */
package libs;

public abstract class SimpleKeyAgreement extends AbstractKeyAgreement
{

    public SimpleKeyAgreement()
    {
    }
}
