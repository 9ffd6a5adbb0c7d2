package libs;

/**
 * The provider's configuration that its EC key factories read: the implicitly-CA domain
 * parameters, used for keys that carry no parameters of their own (null when none are set).
 */
public final class ProviderConfig {
    public volatile EcDomainSpec implicitParams;

    public EcDomainSpec getImplicitParams() {
        return this.implicitParams;
    }
}
