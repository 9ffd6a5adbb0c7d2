package libs;

public class EciesParametersRegistrar extends CipherProviderBase {

    /**
     * IES and ECIES both resolve to the same parameters class (Bouncy Castle's IES one).
     */
    @Override
    public final void configure(PathActionHandler provider) {
        provider.onPathRenamed("AlgorithmParameters.IES", org.bouncycastle.jcajce.provider.asymmetric.ies.AlgorithmParametersSpi.class.getName());
        provider.onPathRenamed("AlgorithmParameters.ECIES", org.bouncycastle.jcajce.provider.asymmetric.ies.AlgorithmParametersSpi.class.getName());
    }
}
