package libs;

public class Pkcs12PbeParamsRegistration extends ProviderBase {

  @Override
  public final void register(PathActionHandler pathActionHandler) {
    // Maps the PKCS12PBE AlgorithmParameters name to the Pkcs12PbeParameters class.
    pathActionHandler.onPathRenamed("AlgorithmParameters.PKCS12PBE",
        Pkcs12PbeParameters.class.getName());
  }
}
