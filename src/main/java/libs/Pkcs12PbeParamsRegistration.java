package libs;

public class Pkcs12PbeParamsRegistration extends CipherProviderBase {

  @Override
  public final void configure(PathActionHandler pathActionHandler) {
    // Maps the PKCS12PBE AlgorithmParameters name to the Pkcs12PbeParameters class.
    pathActionHandler.onPathRenamed("AlgorithmParameters.PKCS12PBE",
        Pkcs12PbeParameters.class.getName());
  }
}
