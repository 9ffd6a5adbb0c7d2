package libs;

public class EciesParametersRegistrar extends AlgorithmProviderBase {

    /**
     * IES and ECIES both resolve to the same IesAlgorithmParameters class.
     */
    @Override
    public final void register(PathActionHandler provider) {
        provider.onPathRenamed("AlgorithmParameters.IES", IesAlgorithmParameters.class.getName());
        provider.onPathRenamed("AlgorithmParameters.ECIES", IesAlgorithmParameters.class.getName());
    }
}
