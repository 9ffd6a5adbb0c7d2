/*
 * Abstract key agreement base that adds nothing beyond a no-argument constructor.
 */
package libs;

public abstract class BasicKeyAgreement extends AbstractKeyAgreement
{
    public BasicKeyAgreement()
    {
    }
}
