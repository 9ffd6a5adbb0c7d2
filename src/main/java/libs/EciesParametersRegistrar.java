package libs;

public class EciesParametersRegistrar extends CipherProviderBase {

    /**
     * IES and ECIES both resolve to the same IesAlgorithmParameters class.
     */
    @Override
    public final void configure(PathActionHandler provider) {
        provider.onPathRenamed("AlgorithmParameters.IES", IesAlgorithmParameters.class.getName());
        provider.onPathRenamed("AlgorithmParameters.ECIES", IesAlgorithmParameters.class.getName());
    }
}
